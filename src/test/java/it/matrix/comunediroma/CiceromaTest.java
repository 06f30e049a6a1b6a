/*
 * Walks the Ciceroma section against the feed server's data: categories, their routes, a route's
 * stops and a stop's place page. It covers the place's image strip: a tap opens the zoom, the
 * arrows follow the scroll, and the scroll survives a trip to the map. It also covers the stops
 * map, with one pin per located place and the back stack around it, and cases where a pause,
 * resume or leave comes while something is loading. Each step waits on the texts shown, since
 * pages fill from loads on other threads. tap and drag send raw touch events so
 * HorizontalListView's own gesture handling runs.
 */
package it.matrix.comunediroma;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.session.CiceromaSession;
import it.matrix.comunediroma.ui.ciceroma.DettaglioLuogoActivity;
import it.matrix.comunediroma.ui.mapfragment.core.ActivityHostFragment;
import it.matrix.comunediroma.utility.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CiceromaTest {

	@Test
	public void categoryRouteAndPlaceWithItsImagesAndZoom() throws Exception {
		MainActivity activity = openTappe();
		assertEquals("[Colosseo, Foro Romano, Piazza del Campidoglio]",
				rowTitles(activity, FlowManager.CICEROMA_TAPPE_PAGE, R.id.tappa_name).toString());

		clickRow(activity, FlowManager.CICEROMA_TAPPE_PAGE, "Foro Romano");
		View luogo = waitForText(activity, FlowManager.CICEROMA_LUOGO_PAGE, "Foro Romano");
		assertTrue(AppTestSupport.texts(luogo).contains("Durata della visita circa 1 ora e 30 minuti"));
		HorizontalListView strip = (HorizontalListView) luogo.findViewById(R.id.horizontalListView);
		// The images arrive after the text, so the strip has its own wait; two children means both
		// of Foro Romano's images are in.
		AppTestSupport.waitFor("the image strip", () -> strip.getChildCount() == 2);

		View second = strip.getChildAt(1);
		// x is in the strip's view coordinates: the child's centre in content coordinates less the
		// scroll offset, which onSingleTapUp adds back. With no scroll, a child spanning 100 to
		// 200 px gives 150.
		tap(strip, second.getLeft() + second.getWidth() / 2 - strip.getScrollX());
		Intent zoom = shadowOf(activity).getNextStartedActivity();
		assertEquals(DettaglioLuogoActivity.class.getName(), zoom.getComponent().getClassName());
		// The zoom is handed the URL of the large image on the feed server.
		String large = AppTestSupport.server().getBaseUrl() + "/img/large.png";
		assertEquals(large, zoom.getStringExtra("image.url"));

		// The zoom activity is built straight from the recorded intent, as Robolectric records
		// started activities without launching them.
		DettaglioLuogoActivity zoomed = Robolectric.buildActivity(DettaglioLuogoActivity.class, zoom).setup().get();
		WebView web = (WebView) zoomed.findViewById(R.id.myweb);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("<img src=\"" + large));
	}

	@Test
	@Config(qualifiers = "w200dp-h470dp")
	public void stripArrowsFollowTheScrollWhichThePlaceKeeps() throws Exception {
		MainActivity activity = openTappe();
		clickRow(activity, FlowManager.CICEROMA_TAPPE_PAGE, "Colosseo");
		View luogo = waitForText(activity, FlowManager.CICEROMA_LUOGO_PAGE, "Colosseo");
		HorizontalListView strip = (HorizontalListView) luogo.findViewById(R.id.horizontalListView);
		View left = luogo.findViewById(R.id.leftButton);
		View right = luogo.findViewById(R.id.rightButton);
		AppTestSupport.waitFor("the image strip", () -> strip.getChildCount() == 2);
		// two 104dp images in a strip narrower than 208dp: only the right arrow at the start
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());

		// A leftward drag of almost the strip's width raises the offset until it stops at the end,
		// so the arrows swap.
		drag(strip, strip.getWidth() - 5, 5);
		assertTrue(strip.getScrollX() > 0);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
		int scrolled = strip.getScrollX();

		// the place's map and back: the place is read again and the strip keeps its scroll
		luogo.findViewById(R.id.shomMapButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppTestSupport.isShown(activity, FlowManager.MAP_PAGE));
		// Going back from the map rebuilds the place page, so a new strip is looked up; the wait
		// covers the images loading again and the offset being restored.
		activity.onBackPressed();
		View again = waitForText(activity, FlowManager.CICEROMA_LUOGO_PAGE, "Colosseo");
		HorizontalListView stripAgain = (HorizontalListView) again.findViewById(R.id.horizontalListView);
		// Equality, not just a positive offset: the exact scroll must come back.
		AppTestSupport.waitFor("the strip scrolled back", () -> stripAgain.getScrollX() == scrolled);
		assertEquals(View.VISIBLE, again.findViewById(R.id.leftButton).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.rightButton).getVisibility());

		drag(stripAgain, 5, stripAgain.getWidth() - 5);
		// A rightward drag past the start is clamped at 0, not below.
		assertEquals(0, stripAgain.getScrollX());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.leftButton).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.rightButton).getVisibility());
	}

	@Test
	public void tappeMapHasAPinPerPlaceAndAPinOpensThatPlace() throws Exception {
		MainActivity activity = openTappe();
		page(activity, FlowManager.CICEROMA_TAPPE_PAGE).findViewById(R.id.switchListViewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppTestSupport.isShown(activity, FlowManager.MAP_CICEROMA_MULTI_PIN_PAGE));

		MapView map = (MapView) ((ActivityHostFragment) AppTestSupport.page(activity, FlowManager.MAP_CICEROMA_MULTI_PIN_PAGE))
				.getHostedActivity().findViewById(R.id.mapview);
		ItemizedOverlay<?> pins = (ItemizedOverlay<?>) map.getOverlays().get(0);
		assertEquals(3, pins.size());
		assertEquals("Colosseo", pins.getItem(0).getTitle());
		assertEquals("Foro Romano", pins.getItem(1).getTitle());
		assertEquals("Piazza del Campidoglio", pins.getItem(2).getTitle());

		// onTap at the third pin's point selects that pin; the map's first child, clicked next, is
		// what opens the place.
		pins.onTap(pins.getItem(2).getPoint(), map);
		map.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppTestSupport.isShown(activity, FlowManager.CICEROMA_LUOGO_PAGE));
		// Waiting for this title confirms that the tapped pin, not another, decided which place
		// loads.
		waitForText(activity, FlowManager.CICEROMA_LUOGO_PAGE, "Piazza del Campidoglio");

		// back from the place returns to the map, back from the map to the routes (the list and
		// the map are twins that do not stack)
		activity.onBackPressed();
		assertTrue(AppTestSupport.isShown(activity, FlowManager.MAP_CICEROMA_MULTI_PIN_PAGE));
		activity.onBackPressed();
		assertTrue(AppTestSupport.isShown(activity, FlowManager.CICEROMA_PERCORSI_PAGE));
	}

	@Test
	public void aPlaceWithoutCoordinatesIsListedButLeftOffTheMap() throws Exception {
		MainActivity activity = openPercorsi();
		clickRow(activity, FlowManager.CICEROMA_PERCORSI_PAGE, "Lungo la Via Appia Antica");
		waitForText(activity, FlowManager.CICEROMA_TAPPE_PAGE, "Catacombe di San Callisto");
		assertEquals("[Tomba di Cecilia Metella, Catacombe di San Callisto, Villa dei Quintili]",
				rowTitles(activity, FlowManager.CICEROMA_TAPPE_PAGE, R.id.tappa_name).toString());

		page(activity, FlowManager.CICEROMA_TAPPE_PAGE).findViewById(R.id.switchListViewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MapView map = (MapView) ((ActivityHostFragment) AppTestSupport.page(activity, FlowManager.MAP_CICEROMA_MULTI_PIN_PAGE))
				.getHostedActivity().findViewById(R.id.mapview);
		ItemizedOverlay<?> pins = (ItemizedOverlay<?>) map.getOverlays().get(0);
		// Three stops are listed but there are only two pins: one stop has no coordinates and gets
		// no pin.
		assertEquals(2, pins.size());
		assertEquals("Catacombe di San Callisto", pins.getItem(1).getTitle());
	}

	@Test
	public void aPlaceResumedWhileItLoadsLeavesNoLoadingDialogOpen() throws Exception {
		MainActivity activity = openTappe();
		ListView list = (ListView) page(activity, FlowManager.CICEROMA_TAPPE_PAGE).findViewById(R.id.dataListViewId);
		// The click goes through without idling, so the pause and resume land while the place is
		// still loading.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppTestSupport.pauseAndResume();

		waitForText(activity, FlowManager.CICEROMA_LUOGO_PAGE, "Colosseo");
		AppTestSupport.waitForNoOpenDialog();
	}

	@Test
	public void routesThatFailToLoadAfterTheUserLeftAreDropped() throws Exception {
		MainActivity activity = openPercorsi();
		// a link that cannot be read: the load started on resume fails at once, after the user has left
		CiceromaSession.getInstance().setCiceromaelencoPercorsiUrl("percorsi");
		AppTestSupport.pauseAndResume();
		// Back comes right after the resume, before the failing load reports, so its result
		// reaches a page the user has already left.
		activity.onBackPressed();

		waitForText(activity, FlowManager.CICEROMA_PAGE, "Roma barocca");
		// The most recently shown dialog must end up closed rather than left over the categories
		// page.
		AppTestSupport.waitFor("the categories' dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Ciceroma tab → "Roma antica": its routes shown. */
	private static MainActivity openPercorsi() throws Exception {
		MainActivity activity = AppTestSupport.startApp();
		AppTestSupport.selectTab(activity, FlowManager.CICEROMA_PAGE);
		// The categories come from the feed server, so the row is waited for before it is clicked.
		waitForText(activity, FlowManager.CICEROMA_PAGE, "Roma antica");
		clickRow(activity, FlowManager.CICEROMA_PAGE, "Roma antica");
		waitForText(activity, FlowManager.CICEROMA_PERCORSI_PAGE, "Lungo la Via Appia Antica");
		return activity;
	}

	/** Ciceroma tab → "Roma antica" → "Dal Colosseo al Campidoglio", its stops shown. */
	private static MainActivity openTappe() throws Exception {
		MainActivity activity = AppTestSupport.startApp();
		AppTestSupport.selectTab(activity, FlowManager.CICEROMA_PAGE);
		waitForText(activity, FlowManager.CICEROMA_PAGE, "Roma antica");
		assertEquals("[Roma antica, Roma barocca]",
				rowTitles(activity, FlowManager.CICEROMA_PAGE, R.id.cice_cat_row_name).toString());
		clickRow(activity, FlowManager.CICEROMA_PAGE, "Roma antica");
		View percorsi = waitForText(activity, FlowManager.CICEROMA_PERCORSI_PAGE, "Dal Colosseo al Campidoglio");
		assertTrue(AppTestSupport.texts(percorsi).contains("Roma antica"));
		assertEquals("[Dal Colosseo al Campidoglio, Lungo la Via Appia Antica]",
				rowTitles(activity, FlowManager.CICEROMA_PERCORSI_PAGE, R.id.percorso_name).toString());
		assertTrue(AppTestSupport.texts(percorsi).contains("itinerario di circa 3 ore"));
		clickRow(activity, FlowManager.CICEROMA_PERCORSI_PAGE, "Dal Colosseo al Campidoglio");
		View tappe = waitForText(activity, FlowManager.CICEROMA_TAPPE_PAGE, "Colosseo");
		assertTrue(AppTestSupport.texts(tappe).contains("Dal Colosseo al Campidoglio"));
		assertTrue(AppTestSupport.texts(tappe).contains("percorso di circa 3 ore"));
		// The stops page must offer the map switch, which the map tests click.
		assertEquals(View.VISIBLE, tappe.findViewById(R.id.switchListViewId).getVisibility());
		return activity;
	}

	private static View page(MainActivity activity, String name) {
		return AppTestSupport.page(activity, name).getView();
	}

	/** Waits until the page is shown with the text on it. */
	private static View waitForText(MainActivity activity, String name, String text) throws InterruptedException {
		try {
			AppTestSupport.waitFor(text + " on " + name, () -> AppTestSupport.isShown(activity, name)
					&& AppTestSupport.texts(page(activity, name)).contains(text));
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + ", shown: " + (AppTestSupport.isShown(activity, name)
					? AppTestSupport.texts(page(activity, name)) : "nothing"));
		}
		return page(activity, name);
	}

	/** The title of each row the list's adapter makes, shown or not. */
	private static List<String> rowTitles(MainActivity activity, String name, int titleId) {
		ListView list = (ListView) page(activity, name).findViewById(R.id.dataListViewId);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each position gets a fresh view with no convertView, so rows off screen are read
			// too.
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(titleId)).getText().toString());
		}
		return titles;
	}

	/** Scrolls to the list row showing the text, clicks it, and lets the page change. */
	private static void clickRow(MainActivity activity, String name, String text) {
		ListView list = (ListView) page(activity, name).findViewById(R.id.dataListViewId);
		for (int position = 0; position < list.getCount(); position++) {
			if (AppTestSupport.texts(list.getAdapter().getView(position, null, list)).contains(text)) {
				// setSelection scrolls the row into view so it has a child to click. Its child
				// index is the position less the first visible position: position 7 with 5 first
				// visible is child 2.
				list.setSelection(position);
				shadowOf(Looper.getMainLooper()).idle();
				View row = list.getChildAt(position - list.getFirstVisiblePosition());
				// The row is checked for the text before the click, so a wrong child index fails
				// here instead of opening another row.
				assertTrue(AppTestSupport.texts(row).contains(text));
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				// Lets the click's page change run before the caller looks for the next page.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + text + " on " + name);
	}

	/** A finger tap on the view at x. */
	private static void tap(View view, int x) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		// DOWN and UP at the same point 50 ms apart, too short for a long press, so the
		// GestureDetector sees a single tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drag across the view from x fromX to x toX. */
	private static void drag(View view, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int step = 1; step <= 10; step++) {
			// Each MOVE covers a tenth of the way, for example from 195 to 5 in steps of 19 px,
			// and the moves reach onScroll once the touch slop is passed.
			float x = fromX + (toX - fromX) * step / 10f;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 100, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
