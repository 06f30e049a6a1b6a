/*
 * Drives the real MainActivity through Robolectric to check how FlowManager moves between pages
 * and what back does. Each step clicks a view on the page being shown, then idles the main looper
 * so that queued page changes run before the next assertion. Switching between the bike list and
 * its map replaces the page without pushing it. Drilling into the routes pushes pages, and back
 * pops them in order. Choosing a tab clears the stack, so the next back finishes the activity. The
 * helpers reach into hosted activities and private listener fields, because the pages expose
 * neither.
 */
package it.matrix.comunediroma.flow;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import it.matrix.comunediroma.AppTestSupport;
import it.matrix.comunediroma.MainActivity;
import it.matrix.comunediroma.R;
import it.matrix.comunediroma.ui.mapfragment.core.ActivityHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static it.matrix.comunediroma.AppTestSupport.isShown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlowManagerTest {

	@Test
	public void listAndMapSwitchWithoutPushSoBackLeadsToThePageBeforeTheList() throws Exception {
		MainActivity activity = AppTestSupport.startApp();
		AppTestSupport.selectTab(activity, FlowManager.MOBILITA_PAGE);

		// The bike category pushes its list onto the back stack on top of the mobility page.
		click(activity, FlowManager.MOBILITA_PAGE, R.id.mobilitaCatBike);
		assertTrue(isShown(activity, FlowManager.MOBILITA_BIKE_PAGE));
		showMap(activity);
		// Coming back from the map to the list replaces the map instead of pushing, so one back
		// skips both the map and the list.
		click(activity, FlowManager.MAP_MOBILITA_MULTI_PIN_PAGE, R.id.utilitaSwitchListViewId);
		assertTrue(isShown(activity, FlowManager.MOBILITA_BIKE_PAGE));
		activity.onBackPressed();
		assertTrue(isShown(activity, FlowManager.MOBILITA_PAGE));

		click(activity, FlowManager.MOBILITA_PAGE, R.id.mobilitaCatBike);
		// Going straight from the list to the map also leaves the stack holding only the mobility
		// page.
		showMap(activity);
		activity.onBackPressed();
		assertTrue(isShown(activity, FlowManager.MOBILITA_PAGE));

		// the stack is empty now: back is left to the activity, which closes
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pushedPagesComeBackInOrderAndAnActionWithoutRuleDoesNothing() throws Exception {
		final MainActivity activity = AppTestSupport.startApp();
		AppTestSupport.selectTab(activity, FlowManager.MOBILITA_PAGE);

		click(activity, FlowManager.MOBILITA_PAGE, R.id.mobilitaCatPercorsi);
		assertTrue(isShown(activity, FlowManager.MOBILITA_PERCORSI_PAGE));

		// the routes page has no map: its listener leaves the page and the back stack as they are
		Fragment percorsi = AppTestSupport.page(activity, FlowManager.MOBILITA_PERCORSI_PAGE);
		listenerOf(percorsi).notifyUIAction(FlowManager.SHOW_MAP_ACTION);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(isShown(activity, FlowManager.MOBILITA_PERCORSI_PAGE));

		final ListView routes = (ListView) percorsi.getView().findViewById(R.id.dataListViewId);
		// The routes arrive asynchronously, so the test waits until the adapter holds at least one
		// row before it clicks the first one.
		AppTestSupport.waitFor("routes", () -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0);
		routes.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// A route item pushes the segments page, which gives the stack two pages above the tab.
		assertTrue(isShown(activity, FlowManager.MOBILITA_PERCORSI_TRATTE_PAGE));

		activity.onBackPressed();
		assertTrue(isShown(activity, FlowManager.MOBILITA_PERCORSI_PAGE));
		activity.onBackPressed();
		assertTrue(isShown(activity, FlowManager.MOBILITA_PAGE));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTabChosenByTheUserClearsTheBackStack() throws Exception {
		MainActivity activity = AppTestSupport.startApp();
		AppTestSupport.selectTab(activity, FlowManager.MOBILITA_PAGE);
		click(activity, FlowManager.MOBILITA_PAGE, R.id.mobilitaCatPercorsi);
		assertTrue(isShown(activity, FlowManager.MOBILITA_PERCORSI_PAGE));

		// The tab is selected as a user choice, so the routes page pushed before it no longer
		// counts for back.
		AppTestSupport.selectTab(activity, FlowManager.NEWS_LIST_PAGE);
		assertTrue(isShown(activity, FlowManager.NEWS_LIST_PAGE));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	private static void click(MainActivity activity, String pageName, int viewId) {
		Fragment page = AppTestSupport.page(activity, pageName);
		// Pages hosted as activities keep their views inside the hosted activity rather than in
		// the fragment's own view, so the lookup has to branch.
		View view = page instanceof ActivityHostFragment
				? ((ActivityHostFragment) page).getHostedActivity().findViewById(viewId)
				: page.getView().findViewById(viewId);
		view.performClick();
		// Idling runs the fragment transaction and any handlers the click posted, so the caller
		// can assert on the shown page right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the stations, then taps the map switch of the bike sharing list. */
	private static void showMap(final MainActivity activity) throws InterruptedException {
		final View toMap = AppTestSupport.page(activity, FlowManager.MOBILITA_BIKE_PAGE).getView()
				.findViewById(R.id.utilitaSwitchListViewId);
		// The switch can be used only once the stations have arrived, so the test waits until it
		// is both visible and has a click listener.
		AppTestSupport.waitFor("bike stations", () -> toMap.getVisibility() == View.VISIBLE
				&& toMap.hasOnClickListeners());
		toMap.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(isShown(activity, FlowManager.MAP_MOBILITA_MULTI_PIN_PAGE));
	}

	/** The listener MainActivity gave the page through FlowManager.addPage. */
	private static FlowManager.UIActionListener listenerOf(Fragment page) throws Exception {
		// Walks up the class chain, because the field may be declared in a superclass of the page.
		// The first field whose type is exactly UIActionListener is returned, and a page without
		// one fails the test.
		for (Class<?> c = page.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getType() == FlowManager.UIActionListener.class) {
					field.setAccessible(true);
					return (FlowManager.UIActionListener) field.get(page);
				}
			}
		}
		throw new AssertionError("no listener in " + page);
	}
}
