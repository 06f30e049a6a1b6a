/*
 * Robolectric tests of the mobility travel-time screens. They cover the itinerari list with times
 * and traffic icons, the tratte page of one itinerario, going back, refreshing, and refreshing
 * while offline. The helpers flatten pages into lists that can be compared. texts walks the header
 * TextViews depth-first, stopping at the list and the no-data group, then adds the texts of every
 * adapter row. icons collects the resource ids of ImageView drawables in layout order. waitForLoad
 * counts a load as finished once the latest dialog exists and is no longer showing, and the list
 * has the expected count.
 */
package it.matrix.comunediroma;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.session.MobilitaSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PercorrenzaTest {
	/**
	 * The header text that both pages show for the test data.
	 */
	private static final String UPDATED = "Dati aggiornati al 11/06/2012 08:25:00";

	@Test
	public void itinerariShowTimeAndTrafficAndOneOpensItsTratte() throws Exception {
		MainActivity activity = openItinerari(AppTestSupport.startApp());
		ListView list = list(activity, FlowManager.MOBILITA_PERCORSI_PAGE);
		List<View> rows = rows(list);

		assertTrue(texts(activity, FlowManager.MOBILITA_PERCORSI_PAGE).contains(UPDATED));
		// Each itinerario row reads start, end, minutes and unit.
		assertEquals("[Termini, San Pietro, 21, min]", AppTestSupport.texts(rows.get(0)).toString());
		// One traffic icon per tratta, in order: this first itinerario opens three tratte and the
		// second two.
		assertEquals(Arrays.asList(R.drawable.auto_scorrevole, R.drawable.auto_difficoltoso,
				R.drawable.auto_congestionato), icons(rows.get(0)));
		// Empty strings stand where no time is given.
		assertEquals("[Porta Pia, Colosseo, , ]", AppTestSupport.texts(rows.get(1)).toString());
		assertEquals(Arrays.asList(R.drawable.auto_nonperventuto, R.drawable.auto_scorrevole), icons(rows.get(1)));

		list.performItemClick(list.getChildAt(1), 1, 0);
		assertTrue(AppTestSupport.isShown(activity, FlowManager.MOBILITA_PERCORSI_TRATTE_PAGE));
		// The tratte arrive after the page switch, so this waits for the count.
		AppTestSupport.waitFor("tratte", () -> list(activity, FlowManager.MOBILITA_PERCORSI_TRATTE_PAGE).getCount() == 2);
		// The header comes first, then the itinerario's start, end and empty time. Each tratta
		// follows with its name, status, minutes and unit, and the unavailable one has empty
		// minutes.
		assertEquals("[" + UPDATED + ", Porta Pia, Colosseo, , , Porta Pia - Via XX Settembre, non disponibile, , ,"
				+ " Via Cavour - Colosseo, scorrevole, 6, min]",
				texts(activity, FlowManager.MOBILITA_PERCORSI_TRATTE_PAGE).toString());
		assertEquals(Arrays.asList(R.drawable.auto_nonperventuto, R.drawable.auto_scorrevole),
				icons(rows(list(activity, FlowManager.MOBILITA_PERCORSI_TRATTE_PAGE))));
	}

	@Test
	public void backThenAnotherItinerarioShowsItsOwnTratteAlsoAfterRefresh() throws Exception {
		MainActivity activity = openItinerari(AppTestSupport.startApp());
		ListView list = list(activity, FlowManager.MOBILITA_PERCORSI_PAGE);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppTestSupport.waitFor("first tratte", () -> list(activity, FlowManager.MOBILITA_PERCORSI_TRATTE_PAGE).getCount() == 3);

		activity.onBackPressed();
		assertTrue(AppTestSupport.isShown(activity, FlowManager.MOBILITA_PERCORSI_PAGE));
		// The itinerari page loads again after going back, so this waits for the dialog to close
		// and three rows to appear.
		waitForLoad(activity, FlowManager.MOBILITA_PERCORSI_PAGE, 3);
		ListView again = list(activity, FlowManager.MOBILITA_PERCORSI_PAGE);
		again.performItemClick(again.getChildAt(2), 2, 0);
		assertTrue(AppTestSupport.isShown(activity, FlowManager.MOBILITA_PERCORSI_TRATTE_PAGE));
		String third = "[" + UPDATED + ", Piramide, EUR, 14, min, Piazzale Ostiense - Via Cristoforo Colombo, intenso,"
				+ " 9, min, Via Cristoforo Colombo - Piazzale dell'Agricoltura, scorrevole, 5, min]";
		// Compares the whole text, so the wait ends only when this itinerario's header and its two
		// tratte are shown.
		AppTestSupport.waitFor("third tratte", () -> third.equals(texts(activity, FlowManager.MOBILITA_PERCORSI_TRATTE_PAGE).toString()));

		activity.findViewById(R.id.btn_percorrenza_tratte_aggiornadati).performClick();
		// The refresh reloads the tratte, so this waits for the dialog again before checking that
		// nothing changed.
		waitForLoad(activity, FlowManager.MOBILITA_PERCORSI_TRATTE_PAGE, 2);
		assertEquals(third, texts(activity, FlowManager.MOBILITA_PERCORSI_TRATTE_PAGE).toString());
		// These icons sit beside the "intenso" and "scorrevole" statuses in the text above.
		assertEquals(Arrays.asList(R.drawable.auto_difficoltoso, R.drawable.auto_scorrevole),
				icons(rows(list(activity, FlowManager.MOBILITA_PERCORSI_TRATTE_PAGE))));
	}

	@Test
	public void aRefreshOfflineShowsNoDataAndTheItinerarioKeepsItsTratte() throws Exception {
		MainActivity activity = openItinerari(AppTestSupport.startApp());
		ListView list = list(activity, FlowManager.MOBILITA_PERCORSI_PAGE);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppTestSupport.waitFor("first tratte", () -> list(activity, FlowManager.MOBILITA_PERCORSI_TRATTE_PAGE).getCount() == 3);
		View page = AppTestSupport.page(activity, FlowManager.MOBILITA_PERCORSI_TRATTE_PAGE).getView();

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Going offline after the tratte loaded means only the refresh meets the missing network.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.findViewById(R.id.btn_percorrenza_tratte_aggiornadati).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_data_viewgroup).getVisibility());
		// The failed refresh shows no data but leaves the itinerario held by the session with its
		// three tratte.
		assertEquals("the itinerario keeps its tratte", 3, MobilitaSession.getInstance().getItinerario().getTratte().size());
	}

	private static MainActivity openItinerari(MainActivity activity) throws Exception {
		AppTestSupport.selectTab(activity, FlowManager.MOBILITA_PAGE);
		activity.findViewById(R.id.mobilitaCatPercorsi).performClick();
		assertTrue(AppTestSupport.isShown(activity, FlowManager.MOBILITA_PERCORSI_PAGE));
		waitForLoad(activity, FlowManager.MOBILITA_PERCORSI_PAGE, 3);
		return activity;
	}

	/** Waits until the progress dialog is gone and the page's list shows rows rows. */
	private static void waitForLoad(MainActivity activity, String page, int rows) throws Exception {
		// A null latest dialog means no progress dialog has appeared yet, so the wait goes on. The
		// adapter check guards getCount during page changes.
		AppTestSupport.waitFor(page + " rows", () -> ShadowDialog.getLatestDialog() != null
				&& !ShadowDialog.getLatestDialog().isShowing() && list(activity, page).getAdapter() != null
				&& list(activity, page).getCount() == rows);
	}

	private static ListView list(MainActivity activity, String page) {
		// Both pages use this same list id.
		return (ListView) AppTestSupport.page(activity, page).getView().findViewById(R.id.dataListViewId);
	}

	/** The rows the list's adapter builds, visible or not. */
	private static List<View> rows(ListView list) {
		// Built through getView for every position, not from the attached children, so rows off
		// screen are included.
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/** The texts of the page above its list, then those of all the list's rows. */
	private static List<String> texts(MainActivity activity, String page) {
		List<String> texts = new ArrayList<String>();
		headerTexts(AppTestSupport.page(activity, page).getView(), texts);
		for (View row : rows(list(activity, page))) {
			texts.addAll(AppTestSupport.texts(row));
		}
		return texts;
	}

	private static void headerTexts(View view, List<String> texts) {
		// Stops at the list because its rows are added separately, and at the no-data group so its
		// texts do not enter the header.
		if (view instanceof ListView || view.getId() == R.id.no_data_viewgroup) {
			return;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				headerTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The drawables of the ImageViews under view, in layout order. */
	private static List<Integer> icons(List<View> views) {
		List<Integer> icons = new ArrayList<Integer>();
		for (View view : views) {
			icons.addAll(icons(view));
		}
		return icons;
	}

	private static List<Integer> icons(View view) {
		List<Integer> icons = new ArrayList<Integer>();
		if (view instanceof ImageView) {
			// getCreatedFromResId gives the resource the drawable was loaded from, which is
			// compared with the R.drawable constants.
			icons.add(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				icons.addAll(icons(((ViewGroup) view).getChildAt(i)));
			}
		}
		return icons;
	}
}
