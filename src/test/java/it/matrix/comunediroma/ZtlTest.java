/*
 * Tests the ZTL page under Mobilità. Toggle buttons pick the day whose zones and time bands the
 * list shows, and a row opens its image in a separate activity. The chosen day must survive a
 * refresh and a pause, while reopening the page starts again from today. openZtl selects the tab
 * and taps the ZTL entry. waitForLoad counts the load as done once a dialog has been shown and
 * closed and the list holds four rows. rowTexts and assertIcons build every row from the adapter,
 * so the checks do not depend on which rows are laid out. Other tests cover lifecycle changes
 * during loading and offline mode.
 */
package it.matrix.comunediroma;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.ui.ciceroma.DettaglioLuogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZtlTest {

	@Test
	public void daysShowTheirZtlWithFasceAndAZtlOpensItsImage() throws Exception {
		MainActivity activity = openZtl(AppTestSupport.startApp());

		// Today starts checked. Each row gives its zone name followed by its bands, or DISATTIVA
		// when the zone is inactive that day.
		assertTrue(toggle(activity, R.id.btn_ztl_oggi).isChecked());
		assertEquals("[Centro Storico, 06:30 - 18:00, Trastevere, 06:30 - 10:00,"
				+ " San Lorenzo, DISATTIVA, Testaccio, DISATTIVA]", rowTexts(activity).toString());
		// The icons follow the rows: active for the two zones with bands, inactive for the other
		// two.
		assertIcons(activity, R.drawable.icona_ztl_attiva, R.drawable.icona_ztl_attiva,
				R.drawable.icona_ztl_disattiva, R.drawable.icona_ztl_disattiva);

		// Friday adds evening bands, so a zone can list two bands and all four zones turn active.
		toggle(activity, R.id.btn_ztl_ven).performClick();
		AppTestSupport.waitFor("friday rows", () -> rowTexts(activity).contains("21:30 - 03:00"));
		assertTrue(toggle(activity, R.id.btn_ztl_ven).isChecked());
		assertFalse(toggle(activity, R.id.btn_ztl_oggi).isChecked());
		assertEquals("[Centro Storico, 06:30 - 18:00, 23:00 - 03:00, Trastevere, 06:30 - 10:00,"
				+ " 21:30 - 03:00, San Lorenzo, 21:30 - 03:00, Testaccio, 23:00 - 03:00]",
				rowTexts(activity).toString());
		assertIcons(activity, R.drawable.icona_ztl_attiva, R.drawable.icona_ztl_attiva,
				R.drawable.icona_ztl_attiva, R.drawable.icona_ztl_attiva);

		ListView list = list(activity);
		// Clicking row 1 starts DettaglioLuogoActivity with the ZTL image URL in the image.url
		// extra.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent image = shadowOf(activity).getNextStartedActivity();
		assertEquals(DettaglioLuogoActivity.class.getName(), image.getComponent().getClassName());
		String url = AppTestSupport.server().getBaseUrl() + "/img/ztl.png";
		assertEquals(url, image.getStringExtra("image.url"));

		// That activity, built from the same intent, embeds the URL in an img tag loaded into its
		// WebView.
		Activity imageActivity = Robolectric.buildActivity(DettaglioLuogoActivity.class, image).setup().get();
		WebView web = (WebView) imageActivity.findViewById(R.id.myweb);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("<img src=\"" + url));
	}

	@Test
	public void aDayWithNoActiveZtlShowsThemAllInactiveAndTappingTheChosenDayKeepsIt() throws Exception {
		MainActivity activity = openZtl(AppTestSupport.startApp());

		toggle(activity, R.id.btn_ztl_dom).performClick();
		// The wait ends once today's Centro Storico band is gone from the rows.
		AppTestSupport.waitFor("sunday rows", () -> !rowTexts(activity).contains("06:30 - 18:00"));
		assertEquals("[Centro Storico, DISATTIVA, Trastevere, DISATTIVA, San Lorenzo, DISATTIVA,"
				+ " Testaccio, DISATTIVA]", rowTexts(activity).toString());
		assertIcons(activity, R.drawable.icona_ztl_disattiva, R.drawable.icona_ztl_disattiva,
				R.drawable.icona_ztl_disattiva, R.drawable.icona_ztl_disattiva);

		// Tapping the already chosen day leaves it checked instead of clearing every toggle.
		toggle(activity, R.id.btn_ztl_dom).performClick();
		assertTrue(toggle(activity, R.id.btn_ztl_dom).isChecked());
		assertFalse(toggle(activity, R.id.btn_ztl_oggi).isChecked());
	}

	@Test
	public void theChosenDayStaysAfterRefreshAndAfterThePauseOfTheImageButAMenuEntryStartsFromToday()
			throws Exception {
		// startApp is not used because the controller is kept for the pause and resume below;
		// server() is called first as the other tests do through startApp.
		AppTestSupport.server();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = openZtl(controller.get());
		String saturday = "[Centro Storico, 14:00 - 18:00, 23:00 - 03:00, Trastevere, 21:30 - 03:00,"
				+ " San Lorenzo, 21:30 - 03:00, Testaccio, 23:00 - 03:00]";

		toggle(activity, R.id.btn_ztl_sab).performClick();
		AppTestSupport.waitFor("saturday rows", () -> rowTexts(activity).contains("14:00 - 18:00"));

		// Refreshing reloads the calendar but must keep Saturday chosen and its rows.
		activity.findViewById(R.id.btn_ztl_aggiornadati).performClick();
		waitForLoad(activity);
		assertTrue(toggle(activity, R.id.btn_ztl_sab).isChecked());
		assertEquals(saturday, rowTexts(activity).toString());

		// A pause and resume also reloads, and again the chosen day and its rows must stay.
		controller.pause().resume();
		waitForLoad(activity);
		assertTrue(toggle(activity, R.id.btn_ztl_sab).isChecked());
		assertFalse(toggle(activity, R.id.btn_ztl_oggi).isChecked());
		assertEquals(saturday, rowTexts(activity).toString());

		// Going back and tapping the ZTL entry again resets the choice to today.
		activity.onBackPressed();
		assertTrue(AppTestSupport.isShown(activity, FlowManager.MOBILITA_PAGE));
		openZtl(activity);
		assertTrue(toggle(activity, R.id.btn_ztl_oggi).isChecked());
		assertFalse(toggle(activity, R.id.btn_ztl_sab).isChecked());
		assertTrue(rowTexts(activity).contains("06:30 - 10:00"));
	}

	@Test
	public void resumingOrLeavingWhileTheCalendarLoadsLeavesNoLoadingDialogOpen() throws Exception {
		MainActivity activity = AppTestSupport.startApp();
		AppTestSupport.selectTab(activity, FlowManager.MOBILITA_PAGE);
		activity.findViewById(R.id.mobilitaCatZtl).performClick();
		// The pause and resume happen right after the tap, while the calendar is still loading.
		AppTestSupport.pauseAndResume();
		waitForLoad(activity);
		// After the load, no loading dialog may stay open.
		AppTestSupport.waitForNoOpenDialog();

		activity.onBackPressed();
		activity.findViewById(R.id.mobilitaCatZtl).performClick();
		// Leaving straight after the tap, in mid-load, must not leave a dialog open either.
		activity.onBackPressed();
		AppTestSupport.waitForNoOpenDialog();
	}

	@Test
	public void offlineShowsNoDataWithoutTheDays() throws Exception {
		MainActivity activity = AppTestSupport.startApp();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		AppTestSupport.selectTab(activity, FlowManager.MOBILITA_PAGE);
		activity.findViewById(R.id.mobilitaCatZtl).performClick();
		AppTestSupport.waitFor("ztl page", () -> AppTestSupport.isShown(activity, FlowManager.MOBILITA_ZTL_PAGE));

		View page = AppTestSupport.page(activity, FlowManager.MOBILITA_ZTL_PAGE).getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_data_viewgroup).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.ztl_days_container).getVisibility());
		// Offline the no-data group shows, the day toggles are hidden, and the list stays empty.
		assertEquals(0, list(activity).getCount());
	}

	private static MainActivity openZtl(MainActivity activity) throws Exception {
		AppTestSupport.selectTab(activity, FlowManager.MOBILITA_PAGE);
		activity.findViewById(R.id.mobilitaCatZtl).performClick();
		assertTrue(AppTestSupport.isShown(activity, FlowManager.MOBILITA_ZTL_PAGE));
		waitForLoad(activity);
		return activity;
	}

	/** Waits until the calendar is read and the list holds the rows of a day. */
	private static void waitForLoad(MainActivity activity) throws Exception {
		// The latest dialog must exist and be closed, meaning the loading dialog has come and
		// gone. Four rows means one per zone.
		AppTestSupport.waitFor("ztl rows", () -> ShadowDialog.getLatestDialog() != null
				&& !ShadowDialog.getLatestDialog().isShowing()
				&& list(activity).getAdapter() != null && list(activity).getCount() == 4);
	}

	private static ListView list(MainActivity activity) {
		return (ListView) AppTestSupport.page(activity, FlowManager.MOBILITA_ZTL_PAGE).getView()
				.findViewById(R.id.dataListViewIdZtl);
	}

	private static ToggleButton toggle(MainActivity activity, int id) {
		return (ToggleButton) AppTestSupport.page(activity, FlowManager.MOBILITA_ZTL_PAGE).getView().findViewById(id);
	}

	/** The rows the list's adapter builds, visible or not. */
	private static List<View> rows(MainActivity activity) {
		ListView list = list(activity);
		List<View> rows = new ArrayList<View>();
		// With no adapter the loop stops at once and the result is empty.
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static List<String> rowTexts(MainActivity activity) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(activity)) {
			texts.addAll(AppTestSupport.texts(row));
		}
		return texts;
	}

	private static void assertIcons(MainActivity activity, int... icons) {
		List<Integer> shown = new ArrayList<Integer>();
		List<Integer> expected = new ArrayList<Integer>();
		for (View row : rows(activity)) {
			ImageView icon = (ImageView) row.findViewById(R.id.ztlImage);
			// getCreatedFromResId gives the drawable resource the icon was made from. If there are
			// more rows than expected icons, indexing fails; if there are fewer, the lists differ
			// in size.
			shown.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
			expected.add(icons[expected.size()]);
		}
		assertEquals(expected, shown);
	}
}
