/*
 * Robolectric tests that follow the events tab from a list row to the detail page, then to the map
 * page and the route intent. They check what each step shows with a saved user position, without
 * one, and for an event that has no coordinates. Each test starts the app, opens the list through
 * openEventiList and clicks rows by position. It then reads the views, the WebView's last loaded
 * HTML and the intents recorded on the main activity. Expected distances come from the same
 * platform call and Utils.renderDistance, so they match whatever format the app prints.
 */
package it.matrix.comunediroma;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.geolocalization.PositionManager;
import it.matrix.comunediroma.session.EventiSession;
import it.matrix.comunediroma.ui.mapfragment.core.ActivityHostFragment;
import it.matrix.comunediroma.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventiTest {

	// the user's saved address: Piazza del Colosseo
	private static final double USER_LAT = 41.8902;
	/**
	 * Both values are stored as decimal strings in the preferences. The route's saddr must parse
	 * back to them within 1E-5.
	 */
	private static final double USER_LON = 12.4922;

	@Before
	public void clearEventiSession() {
		// the list page clears it when destroyed; an earlier test's activity never is
		EventiSession.getInstance().clear();
	}

	@Test
	public void eventDetailShowsWhenWhereDistanceAndMapWithRouteFromTheUser() throws Exception {
		// Written and committed before startApp, so the saved position is already in place when
		// the pages are built.
		Utils.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("latitude", "" + USER_LAT).putString("longitude", "" + USER_LON).commit();
		MainActivity activity = AppTestSupport.startApp();
		ListView list = openEventiList(activity);

		// first event of the first category (Musica): the Circo Massimo, 41.8861 12.4851
		String distance = Utils.renderDistance(distanceFromUser(41.8861, 12.4851));
		// A null convertView makes the adapter build a fresh row, so its texts can be read whether
		// or not the row is attached to the list.
		View row = list.getAdapter().getView(0, null, list);
		// containsAll ignores order, so this only requires the title, address, date and rendered
		// distance to appear somewhere in the row.
		assertTrue(AppTestSupport.texts(row).containsAll(Arrays.asList(
				"Concerto all'alba al Circo Massimo", "Via del Circo Massimo, Roma", "2012-06-21", distance)));
		list.performItemClick(row, 0, 0);

		// The item click is expected to switch pages at once, so there is no wait here, unlike the
		// map page below.
		assertTrue(AppTestSupport.isShown(activity, FlowManager.EVENTI_DETAILS_PAGE));
		View detail = AppTestSupport.page(activity, FlowManager.EVENTI_DETAILS_PAGE).getView();
		String html = shadowOf((WebView) detail.findViewById(R.id.webViewDescription))
				.getLastLoadDataWithBaseURL().data;
		// The detail HTML escapes the apostrophe as a character reference, while the list row
		// shows it raw.
		assertTrue(html, html.contains("Concerto all&#39;alba al Circo Massimo"));
		// Matches the exact markup, including the two spaces after the colon.
		assertTrue(html, html.contains("<h3>Quando:  2012-06-21</h3>"));
		assertTrue(html, html.contains("<h3>Dove: Via del Circo Massimo, Roma</h3>"));
		// The bar is visible because this event has coordinates. The third test expects INVISIBLE
		// for one that has none.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.mapBar).getVisibility());
		assertEquals(distance, ((TextView) detail.findViewById(R.id.distanceViewer)).getText().toString());

		detail.findViewById(R.id.shomMapButton).performClick();
		// The map page does not appear at once after the click, so this waits instead of asserting
		// straight away.
		AppTestSupport.waitFor("map page", () -> AppTestSupport.isShown(activity, FlowManager.MAP_PAGE));
		Fragment mapPage = AppTestSupport.page(activity, FlowManager.MAP_PAGE);
		// The map page is a fragment that hosts a separate Activity. The MapView is found in that
		// hosted activity, not in MainActivity.
		android.app.Activity mapActivity = ((ActivityHostFragment) mapPage).getHostedActivity();
		MapView mapView = (MapView) mapActivity.findViewById(R.id.mapview);
		OverlayItem pin = ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).getItem(0);
		assertEquals("Concerto all'alba al Circo Massimo", pin.getTitle());
		// GeoPoint stores microdegrees as integers. For example, 41886100 / 1E6 = 41.8861, and the
		// 1E-5 tolerance absorbs rounding.
		assertEquals(41.8861, pin.getPoint().getLatitudeE6() / 1E6, 1E-5);
		assertEquals(12.4851, pin.getPoint().getLongitudeE6() / 1E6, 1E-5);
		// The second overlay exists only when a user position is saved. The test without a
		// position expects a single overlay.
		assertEquals("the user's pin", 2, mapView.getOverlays().size());

		View route = mapActivity.findViewById(R.id.calcolaPercorsoView);
		assertEquals(View.VISIBLE, mapActivity.findViewById(R.id.calcolaPercorsoContainer).getVisibility());
		route.performClick();
		// The route intent is read from MainActivity's shadow, even though the click happened in
		// the hosted map activity.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("route intent", intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		Uri uri = intent.getData();
		assertEquals("maps.google.com", uri.getHost());
		// saddr is the user's point and daddr the event's, each written as "lat,lon".
		assertPoint(USER_LAT, USER_LON, uri.getQueryParameter("saddr"));
		assertPoint(41.8861, 12.4851, uri.getQueryParameter("daddr"));
	}

	@Test
	public void withoutUserPositionNoDistanceNoUserPinAndNoRoute() throws Exception {
		// Clearing the favourite position means there is no starting point. Distance, user pin and
		// route should all be absent.
		PositionManager.getInstance().setUserFavouritePosition((Location) null);
		MainActivity activity = AppTestSupport.startApp();
		ListView list = openEventiList(activity);

		// The clicked view may be null: only the position selects the event.
		list.performItemClick(null, 0, 0);
		View detail = AppTestSupport.page(activity, FlowManager.EVENTI_DETAILS_PAGE).getView();
		// The bar stays visible because the event has coordinates. Only the distance text is
		// empty.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.mapBar).getVisibility());
		assertEquals("", ((TextView) detail.findViewById(R.id.distanceViewer)).getText().toString());

		detail.findViewById(R.id.shomMapButton).performClick();
		AppTestSupport.waitFor("map page", () -> AppTestSupport.isShown(activity, FlowManager.MAP_PAGE));
		android.app.Activity mapActivity = ((ActivityHostFragment) AppTestSupport.page(activity,
				FlowManager.MAP_PAGE)).getHostedActivity();
		assertEquals(1, ((MapView) mapActivity.findViewById(R.id.mapview)).getOverlays().size());
		// GONE rather than INVISIBLE, so the route container takes no space either.
		assertEquals(View.GONE, mapActivity.findViewById(R.id.calcolaPercorsoContainer).getVisibility());
	}

	@Test
	public void eventWithoutCoordinatesHidesTheMapBar() throws Exception {
		MainActivity activity = AppTestSupport.startApp();
		ListView list = openEventiList(activity);

		// "Festa della musica", fourth of Musica, has no address and no coordinates
		list.performItemClick(null, 3, 3);
		View detail = AppTestSupport.page(activity, FlowManager.EVENTI_DETAILS_PAGE).getView();
		// INVISIBLE keeps the bar's space in the layout, unlike the GONE route container on the
		// map page.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.mapBar).getVisibility());
		String html = shadowOf((WebView) detail.findViewById(R.id.webViewDescription))
				.getLastLoadDataWithBaseURL().data;
		// The h2 title is followed directly by the "Quando" header and the paragraph, with no
		// "Dove" header, because there is no address.
		assertTrue(html, html.contains("<h2>Festa della musica</h2><h3>Quando:  2012-06-21</h3><p>"));
	}

	/**
	 * Selects the events tab, then waits for the adapter to be set and to hold more than one row.
	 * Callers can then click rows by position without a race.
	 */
	private static ListView openEventiList(MainActivity activity) throws InterruptedException {
		AppTestSupport.selectTab(activity, FlowManager.EVENTI_LIST_PAGE);
		ListView list = (ListView) AppTestSupport.page(activity, FlowManager.EVENTI_LIST_PAGE)
				.getView().findViewById(R.id.listRssItem);
		AppTestSupport.waitFor("events of the first category", () -> {
			ListAdapter adapter = list.getAdapter();
			return adapter != null && adapter.getCount() > 1;
		});
		return list;
	}

	/**
	 * distanceBetween writes the distance in metres into result[0]. It is returned boxed as a
	 * Float, the value passed to Utils.renderDistance.
	 */
	private static Float distanceFromUser(double lat, double lon) {
		float[] result = new float[1];
		Location.distanceBetween(USER_LAT, USER_LON, lat, lon, result);
		return result[0];
	}

	/**
	 * Splits a "lat,lon" parameter and fails unless there are exactly two parts. For example,
	 * "41.8902,12.4922" gives 41.8902 and 12.4922, each compared within 1E-5, with the raw string
	 * as the failure message.
	 */
	private static void assertPoint(double lat, double lon, String latComma) {
		String[] parts = latComma.split(",");
		assertEquals(latComma, 2, parts.length);
		assertEquals(latComma, lat, Double.parseDouble(parts[0]), 1E-5);
		assertEquals(latComma, lon, Double.parseDouble(parts[1]), 1E-5);
	}
}
