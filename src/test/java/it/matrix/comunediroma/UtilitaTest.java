/*
 * Tests the Utilità tab: the categories, the items of the first category sorted by distance from
 * the user, an item's detail with dial, mail and map, and the category map with one pin per item.
 * startWithUserPosition writes the coordinates into the default preferences before the app starts;
 * the no-position test clears PositionManager instead. Helpers read what a list shows by building
 * each row from its adapter and collecting the texts that are visible. Map views are reached
 * through the activity hosted by the map page's fragment. The last test runs its own slow HTTP
 * server to check that a detail load still ends after the user leaves the page.
 */
package it.matrix.comunediroma;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.sun.net.httpserver.HttpServer;

import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.geolocalization.PositionManager;
import it.matrix.comunediroma.reader.UtilitaItem;
import it.matrix.comunediroma.session.UtilitaSession;
import it.matrix.comunediroma.ui.mapfragment.core.ActivityHostFragment;
import it.matrix.comunediroma.utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilitaTest {

	// the user's saved address: Termini, nearer to Esquilino than to Trastevere
	private static final double USER_LAT = 41.9009;
	private static final double USER_LON = 12.5013;

	@Test
	public void categoryListSortedByDistanceThenDetailWithDialMailAndMap() throws Exception {
		// The position must be stored before the app starts so that the list can compute
		// distances.
		MainActivity activity = startWithUserPosition();
		ListView list = openFarmacie(activity);

		// the feed gives Trastevere, Prati, Esquilino; Prati has no coordinates, so no distance, and goes last
		assertEquals(Arrays.asList(
				Arrays.asList("Farmacia Comunale Esquilino", "Via Merulana 80, Roma", distance(41.8936, 12.5036)),
				Arrays.asList("Farmacia Comunale Trastevere", "Viale di Trastevere 126, Roma", distance(41.8826, 12.4689)),
				Arrays.asList("Farmacia Comunale Prati", "Via Cola di Rienzo 213, Roma")), shownRows(list, 3));
		// Item 0 of the adapter is the Esquilino UtilitaItem itself, so the sort reorders the data
		// and not only the rows.
		assertEquals("Farmacia Comunale Esquilino", ((UtilitaItem) list.getItemAtPosition(0)).getName());

		// A null view is passed; the click is resolved by position 0, which is Esquilino after the
		// sort.
		list.performItemClick(null, 0, 0);
		assertTrue(AppTestSupport.isShown(activity, FlowManager.UTILITA_DETAIL_PAGE));
		View detail = AppTestSupport.page(activity, FlowManager.UTILITA_DETAIL_PAGE).getView();
		TextView name = (TextView) detail.findViewById(R.id.dettaglioUtilitaNomeId);
		// The detail texts fill in after the click, so the name is awaited before the other fields
		// are read.
		AppTestSupport.waitFor("the detail", () -> name.getText().toString().equals("Farmacia Comunale Esquilino"));
		assertEquals("Via Merulana 80, Roma", text(detail, R.id.dettaglioUtilitaIndirizzoId));
		assertEquals("06 4871234", text(detail, R.id.dettaglioUtilitaTelefonoId));
		assertEquals("farmacia.esquilino@example.it", text(detail, R.id.dettaglioUtilitaMailId));
		// The description is loaded with loadDataWithBaseURL. It must end with three line breaks
		// followed by a link to the item's page on the test server, id 12.
		String html = shadowOf((WebView) detail.findViewById(R.id.webViewDescription)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Preparazioni galeniche su ricetta.</p><br/><br/><br/><a href=\""
				+ AppTestSupport.server().getBaseUrl() + "/utilita/pagina.html?id=12\">"));

		// The phone button dials rather than calls: ACTION_DIAL with the number as written, space
		// included.
		detail.findViewById(R.id.dettaglioUtilitaButtonTelefona).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:06 4871234", dial.getData().toString());

		detail.findViewById(R.id.dettaglioUtilitaButtonMail).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:farmacia.esquilino@example.it", mail.getData().toString());

		// The map button opens the map page with one pin at the item's coordinates.
		detail.findViewById(R.id.dettaglioUtilitaButtonMappa).performClick();
		AppTestSupport.waitFor("map page", () -> AppTestSupport.isShown(activity, FlowManager.MAP_PAGE));
		MapView map = (MapView) hosted(activity, FlowManager.MAP_PAGE).findViewById(R.id.mapview);
		OverlayItem pin = ((ItemizedOverlay<?>) map.getOverlays().get(0)).getItem(0);
		assertEquals("Farmacia Comunale Esquilino", pin.getTitle());
		// MapView points are in microdegrees; dividing by 1E6 and allowing 1E-5 compares them with
		// the feed's degrees.
		assertEquals(41.8936, pin.getPoint().getLatitudeE6() / 1E6, 1E-5);
		assertEquals(12.5036, pin.getPoint().getLongitudeE6() / 1E6, 1E-5);
	}

	@Test
	public void listMapShowsItemsWithCoordinatesAndAPinOpensItsDetail() throws Exception {
		MainActivity activity = startWithUserPosition();
		openFarmacie(activity);

		// The switch button on the list page opens the multi-pin map of the same category.
		AppTestSupport.page(activity, FlowManager.UTILITA_LIST_PAGE).getView()
				.findViewById(R.id.utilitaSwitchListViewId).performClick();
		AppTestSupport.waitFor("list map", () -> AppTestSupport.isShown(activity, FlowManager.MAP_UTILITA_MULTI_PIN_PAGE));
		Activity mapActivity = hosted(activity, FlowManager.MAP_UTILITA_MULTI_PIN_PAGE);
		assertEquals("Farmacie", ((TextView) mapActivity.findViewById(R.id.utilitaNomeCategoriaId)).getText().toString());
		MapView map = (MapView) mapActivity.findViewById(R.id.mapview);
		ItemizedOverlay<?> pins = (ItemizedOverlay<?>) map.getOverlays().get(0);
		// Two of the three items have pins; the map has two overlays, the items' pins and the
		// user's pin.
		assertEquals("Prati has no coordinates", 2, pins.size());
		assertEquals("the user's pin", 2, map.getOverlays().size());

		// Index 1 is Trastevere, so the pins follow the sorted order, with Esquilino first.
		OverlayItem trastevere = pins.getItem(1);
		assertEquals("Farmacia Comunale Trastevere", trastevere.getTitle());
		// After the pin is tapped, the test clicks the map's first child view, and that click must
		// open the item's detail.
		pins.onTap(trastevere.getPoint(), map);
		map.getChildAt(0).performClick();

		assertTrue(AppTestSupport.isShown(activity, FlowManager.UTILITA_DETAIL_PAGE));
		View detail = AppTestSupport.page(activity, FlowManager.UTILITA_DETAIL_PAGE).getView();
		TextView name = (TextView) detail.findViewById(R.id.dettaglioUtilitaNomeId);
		AppTestSupport.waitFor("the detail", () -> name.getText().toString().equals("Farmacia Comunale Trastevere"));
		assertEquals("06 5812345", text(detail, R.id.dettaglioUtilitaTelefonoId));
	}

	@Test
	public void withoutPositionAWarningThenTheFeedOrderAndADetailWithoutMailOrMap() throws Exception {
		// With no favourite position and the default-location message turned on, choosing a
		// category first shows a warning.
		PositionManager.getInstance().setUserFavouritePosition((Location) null);
		PositionManager.setShowDefaultLocationMessage(true);
		MainActivity activity = AppTestSupport.startApp();
		AppTestSupport.selectTab(activity, FlowManager.UTILITA_CATEGORIE_PAGE);
		ListView categories = list(activity, FlowManager.UTILITA_CATEGORIE_PAGE);
		AppTestSupport.waitFor("categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
		categories.performItemClick(null, 0, 0);

		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no-position warning", warning);
		assertEquals("Posizione non disponibile", shadowOf(warning).getTitle().toString());
		// Accepting the warning lets the category list load.
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView list = list(activity, FlowManager.UTILITA_LIST_PAGE);
		AppTestSupport.waitFor("the farmacie", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Without a position the rows keep the feed order and show no distance text.
		assertEquals(Arrays.asList(
				Arrays.asList("Farmacia Comunale Trastevere", "Viale di Trastevere 126, Roma"),
				Arrays.asList("Farmacia Comunale Prati", "Via Cola di Rienzo 213, Roma"),
				Arrays.asList("Farmacia Comunale Esquilino", "Via Merulana 80, Roma")), shownRows(list, 3));

		// Prati at index 1 has a phone but no mail and no coordinates, so only the dial button
		// stays visible.
		list.performItemClick(null, 1, 1);
		View detail = AppTestSupport.page(activity, FlowManager.UTILITA_DETAIL_PAGE).getView();
		TextView name = (TextView) detail.findViewById(R.id.dettaglioUtilitaNomeId);
		AppTestSupport.waitFor("the detail", () -> name.getText().toString().equals("Farmacia Comunale Prati"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.dettaglioUtilitaButtonTelefona).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.dettaglioUtilitaMailContainer).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.dettaglioUtilitaButtonMail).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.dettaglioUtilitaButtonMappa).getVisibility());
	}

	@Test
	public void aDetailLeftWhileItLoadsStillEndsItsLoad() throws Exception {
		MainActivity activity = startWithUserPosition();
		openFarmacie(activity).performItemClick(null, 0, 0);
		View detail = AppTestSupport.page(activity, FlowManager.UTILITA_DETAIL_PAGE).getView();
		TextView name = (TextView) detail.findViewById(R.id.dettaglioUtilitaNomeId);
		AppTestSupport.waitFor("the detail", () -> name.getText().toString().equals("Farmacia Comunale Esquilino"));

		// a server that answers, with an error, only once the user has gone back to the list
		CountDownLatch back = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, read back below through getAddress.
		HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		slow.createContext("/", ex -> {
			try {
				// The handler blocks until the latch is released. On interrupt it restores the
				// flag and answers at once.
				back.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// A length of -1 sends a 404 with no body, which the app must treat as a failed load.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		slow.start();
		// The detail URL now points at the slow server, so the reload started by pauseAndResume
		// cannot finish yet.
		UtilitaSession.getInstance().setUtilitaDetailUrl("http://localhost:" + slow.getAddress().getPort() + "/dettaglio.xml");
		AppTestSupport.pauseAndResume();
		// Going back before releasing the latch ensures that the error arrives only after the
		// detail page has been left.
		activity.onBackPressed();
		back.countDown();
		try {
			// The detail view must still show its no-data group. finally stops the server even if
			// the wait fails.
			AppTestSupport.waitFor("the failed load", () -> detail.findViewById(R.id.no_data_viewgroup).getVisibility() == View.VISIBLE);
		} finally {
			slow.stop(0);
		}
		// The late failure must not navigate: the list page stays shown.
		assertTrue(AppTestSupport.isShown(activity, FlowManager.UTILITA_LIST_PAGE));
	}

	private static MainActivity startWithUserPosition() throws Exception {
		// The coordinates are stored as strings, the same form the settings screen saves.
		Utils.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("latitude", "" + USER_LAT).putString("longitude", "" + USER_LON).commit();
		return AppTestSupport.startApp();
	}

	/** Utilità tab, first category (Farmacie): its list page once loaded. */
	private static ListView openFarmacie(MainActivity activity) throws InterruptedException {
		AppTestSupport.selectTab(activity, FlowManager.UTILITA_CATEGORIE_PAGE);
		ListView categories = list(activity, FlowManager.UTILITA_CATEGORIE_PAGE);
		// Farmacie, Uffici anagrafici and Musei civici must all be loaded before a category is
		// clicked.
		AppTestSupport.waitFor("categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList(Arrays.asList("Farmacie"), Arrays.asList("Uffici anagrafici"),
				Arrays.asList("Musei civici")), shownRows(categories, 3));
		// A real row view is built for the click, unlike the null views passed elsewhere.
		categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);

		assertTrue(AppTestSupport.isShown(activity, FlowManager.UTILITA_LIST_PAGE));
		ListView list = list(activity, FlowManager.UTILITA_LIST_PAGE);
		// three rows: all fit in one page, so the "load more" footer is gone
		AppTestSupport.waitFor("the farmacie", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("Farmacie", text(AppTestSupport.page(activity, FlowManager.UTILITA_LIST_PAGE).getView(),
				R.id.utilitaNomeCategoriaId));
		return list;
	}

	private static ListView list(MainActivity activity, String page) {
		return (ListView) AppTestSupport.page(activity, page).getView().findViewById(R.id.listRssItem);
	}

	/** The texts of the visible TextViews of the first rows. */
	private static List<List<String>> shownRows(ListView list, int count) {
		// Each row is built fresh with a null convertView, so no recycled view carries texts from
		// another row.
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < count; i++) {
			List<String> texts = new ArrayList<String>();
			collectVisibleTexts(list.getAdapter().getView(i, null, list), texts);
			rows.add(texts);
		}
		return rows;
	}

	private static void collectVisibleTexts(View view, List<String> texts) {
		// An invisible or gone view is skipped with its whole subtree. That is why a row with no
		// distance yields two texts, not three.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectVisibleTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The expected label uses Android's distanceBetween, in metres from the user's position,
	 * formatted by Utils.renderDistance. For Esquilino, a few hundred metres from Termini, it
	 * sorts before Trastevere.
	 */
	private static String distance(double lat, double lon) {
		float[] result = new float[1];
		Location.distanceBetween(USER_LAT, USER_LON, lat, lon, result);
		return Utils.renderDistance(result[0]);
	}

	/** The map page's hosted map activity: its views are found through it, not the page's view. */
	private static Activity hosted(MainActivity activity, String page) {
		// The page must be an ActivityHostFragment, otherwise the cast fails.
		return ((ActivityHostFragment) AppTestSupport.page(activity, page)).getHostedActivity();
	}
}
