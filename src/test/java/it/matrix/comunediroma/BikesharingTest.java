/*
 * Checks the bike-sharing page against the stations the feed server serves. Stations are sorted by
 * distance from a saved address, or by name when there is none. The station map has one pin per
 * located station. The offline no-data view has a reload button, and a pause and resume during
 * loading must leave no loading dialog behind. Rows are read by asking the list's adapter for a
 * view per position, so rows off screen count too.
 */
package it.matrix.comunediroma;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.geolocalization.PositionManager;
import it.matrix.comunediroma.ui.mapfragment.core.ActivityHostFragment;
import it.matrix.comunediroma.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BikesharingTest {

	/**
	 * Without this, a favourite position set by one test would sort the next test's stations by
	 * distance.
	 */
	@Before
	public void noPositionLeftFromAnotherTest() {
		// PositionManager is process-wide and keeps a favourite position once set
		PositionManager.getInstance().setUserFavouritePosition((Location) null);
	}

	@Test
	public void stationsNearestFirstWithTheirBikesAndTheirMap() throws Exception {
		// the user's saved address, near Via Nazionale
		Utils.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("latitude", "41.899").putString("longitude", "12.496")
				.putString("indirizzo", "Via Nazionale, Roma").commit();
		// The app starts only after the address is committed, so the first load already sorts by
		// distance from it.
		MainActivity activity = openBikesharing();

		// Colosseo has no coordinates, so no distance: it comes after the others
		assertEquals("[Stazione Termini, Piazza Venezia, Largo di Torre Argentina, Campo de' Fiori, Piazza del Popolo,"
				+ " Colosseo]", column(activity, R.id.bike_point_name).toString());
		assertEquals("[11, 0, 7, 2, 4, 5]", column(activity, R.id.bike_available).toString());
		List<String> distances = column(activity, R.id.bike_point_distance);
		// Termini is about 0.002° north and 0.0051° east of the address, roughly 220 m and 420 m,
		// close to 480 m in all, hence the 4xx m pattern. The fifth station is more than a
		// kilometre away and shows in km.
		assertTrue(distances.toString(), distances.get(0).matches("4\\d\\d\\.\\d\\d m"));
		assertTrue(distances.toString(), distances.get(4).matches("2\\.\\d\\d km"));

		page(activity).findViewById(R.id.utilitaSwitchListViewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppTestSupport.isShown(activity, FlowManager.MAP_MOBILITA_MULTI_PIN_PAGE));
		Activity mapActivity = ((ActivityHostFragment) AppTestSupport.page(activity,
				FlowManager.MAP_MOBILITA_MULTI_PIN_PAGE)).getHostedActivity();
		MapView map = (MapView) mapActivity.findViewById(R.id.mapview);
		ItemizedOverlay<?> pins = (ItemizedOverlay<?>) map.getOverlays().get(0);
		// The five pins run from Termini to Popolo in list order; Colosseo, last in the list, is
		// the one with no pin.
		assertEquals("no pin for Colosseo", 5, pins.size());
		assertEquals("Stazione Termini", pins.getItem(0).getTitle());
		// The 11 in the snippet is the same count the list shows for Termini.
		assertEquals("( 11 su 20 )", pins.getItem(0).getSnippet());
		// E6 values are degrees times a million: 41.901° gives 41901000.
		assertEquals(41901000, pins.getItem(0).getPoint().getLatitudeE6());
		assertEquals(12501100, pins.getItem(0).getPoint().getLongitudeE6());
		assertEquals("Piazza del Popolo", pins.getItem(4).getTitle());
		// The second overlay holds the user's position, 41.899° from the saved latitude.
		ItemizedOverlay<?> user = (ItemizedOverlay<?>) map.getOverlays().get(1);
		assertEquals(41899000, user.getItem(0).getPoint().getLatitudeE6());

		// the list switch on the map goes back to the stations
		mapActivity.findViewById(R.id.utilitaSwitchListViewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppTestSupport.isShown(activity, FlowManager.MOBILITA_BIKE_PAGE));
	}

	@Test
	public void withoutAPositionStationsGoByNameWithNoDistance() throws Exception {
		MainActivity activity = openBikesharing();

		// No position is available in this test, so the stations fall back to alphabetical order.
		assertEquals("[Campo de' Fiori, Colosseo, Largo di Torre Argentina, Piazza del Popolo, Piazza Venezia,"
				+ " Stazione Termini]",
				column(activity, R.id.bike_point_name).toString());
		// The distance views are hidden in every row, not left blank.
		for (View row : rows(activity)) {
			assertEquals(View.GONE, row.findViewById(R.id.bike_point_distance).getVisibility());
		}
	}

	@Test
	public void offlineShowsNoDataAndReloadLoadsOnceOnline() throws Exception {
		MainActivity activity = AppTestSupport.startApp();
		// The active network is kept so it can be restored for the reload; setting it to null
		// makes the app see no connection when the page opens.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		AppTestSupport.selectTab(activity, FlowManager.MOBILITA_PAGE);
		// openBikesharing is not used here because it waits for the stations, which never arrive
		// offline.
		AppTestSupport.page(activity, FlowManager.MOBILITA_PAGE).getView().findViewById(R.id.mobilitaCatBike).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View bike = page(activity);
		assertEquals(View.VISIBLE, bike.findViewById(R.id.no_data_viewgroup).getVisibility());
		assertEquals(View.GONE, bike.findViewById(R.id.dataListViewId).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(network);
		bike.findViewById(R.id.reload).performClick();
		// The reload is asynchronous, so the test waits for six rows before checking that the
		// views switched back.
		AppTestSupport.waitFor("the stations", () -> column(activity, R.id.bike_point_name).size() == 6);
		assertEquals(View.GONE, bike.findViewById(R.id.no_data_viewgroup).getVisibility());
		assertEquals(View.VISIBLE, bike.findViewById(R.id.dataListViewId).getVisibility());
	}

	@Test
	public void resumedWhileTheStationsLoadLeavesNoLoadingDialogOpen() throws Exception {
		MainActivity activity = AppTestSupport.startApp();
		AppTestSupport.selectTab(activity, FlowManager.MOBILITA_PAGE);
		activity.findViewById(R.id.mobilitaCatBike).performClick();
		// The pause and resume follow the click with no looper run in between, so they happen
		// while the stations are still loading.
		AppTestSupport.pauseAndResume();

		AppTestSupport.waitFor("the stations", () -> column(activity, R.id.bike_point_name).size() == 6);
		AppTestSupport.waitForNoOpenDialog();
	}

	/** Mobilità tab → Bike sharing, its stations loaded. */
	private static MainActivity openBikesharing() throws Exception {
		MainActivity activity = AppTestSupport.startApp();
		AppTestSupport.selectTab(activity, FlowManager.MOBILITA_PAGE);
		AppTestSupport.page(activity, FlowManager.MOBILITA_PAGE).getView().findViewById(R.id.mobilitaCatBike).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppTestSupport.isShown(activity, FlowManager.MOBILITA_BIKE_PAGE));
		AppTestSupport.waitFor("the stations", () -> column(activity, R.id.bike_point_name).size() == 6);
		return activity;
	}

	private static View page(MainActivity activity) {
		return AppTestSupport.page(activity, FlowManager.MOBILITA_BIKE_PAGE).getView();
	}

	/** The rows the list's adapter makes, shown or not, top to bottom. */
	private static List<View> rows(MainActivity activity) {
		List<View> rows = new ArrayList<View>();
		ListView list = (ListView) page(activity).findViewById(R.id.dataListViewId);
		// A null adapter gives an empty list, so waitFor on the row count keeps polling until the
		// adapter is set.
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/** The text of one view of each station row. */
	private static List<String> column(MainActivity activity, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(activity)) {
			// Every row must have a TextView with this id; a missing one fails with a
			// NullPointerException.
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}
}
