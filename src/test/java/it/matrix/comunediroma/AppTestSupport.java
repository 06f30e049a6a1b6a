/*
 * Helpers shared by the Robolectric tests. The feed server starts once and is reused. startApp
 * builds a fully set-up MainActivity and remembers its controller. The wait helpers alternate
 * running the main looper with short sleeps so work on other threads can finish. Pages are found
 * by tag through the fragment manager, and texts flattens a view tree into strings for assertions.
 */
package it.matrix.comunediroma;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import feedserver.FeedServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the feed server and the app, and waits for the feeds read on the app's own threads. */
public final class AppTestSupport {
	/**
	 * Created once under the lock in server(), so every test in the JVM shares one server on
	 * FeedServer.PORT, serving files from stubs/data.
	 */
	private static FeedServer server;
	/**
	 * Set by startApp; pauseAndResume acts on it, so startApp must come first.
	 */
	private static ActivityController<MainActivity> started;

	private AppTestSupport() {
	}

	public static synchronized FeedServer server() throws Exception {
		if (server == null) {
			server = FeedServer.start(FeedServer.PORT, new File("stubs/data"));
		}
		return server;
	}

	public static MainActivity startApp() throws Exception {
		server();
		// setup takes the activity through create, start and resume until it is visible.
		started = Robolectric.buildActivity(MainActivity.class).setup();
		return started.get();
	}

	/** The app started last goes to the background and comes back, its messages left queued. */
	public static void pauseAndResume() {
		started.pause().resume();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs whatever is queued on the main thread; background loads finish in real time,
			// hence the 50 ms sleep before looking again.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until every dialog the app has shown is closed. */
	public static void waitForNoOpenDialog() throws InterruptedException {
		waitFor("no open dialog", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	public static Fragment page(MainActivity activity, String pageName) {
		return activity.getSupportFragmentManager().findFragmentByTag(pageName);
	}

	/** True when the page is the one shown in the fragment container. */
	public static boolean isShown(MainActivity activity, String pageName) {
		Fragment page = page(activity, pageName);
		// getView is null once the page's view is destroyed, so a page that the manager keeps but
		// does not display counts as not shown.
		return page != null && page.isAdded() && !page.isDetached() && page.getView() != null;
	}

	public static void selectTab(MainActivity activity, String pageName) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(pageName);
		// Runs the fragment change posted by the tab switch before the caller looks at pages.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the TextViews under view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// Depth first, with a group's own text before its children's: a layout holding a title and
		// a subtitle gives [title, subtitle].
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
