/*
 * Robolectric tests of the news tab. They cover the category radio buttons, the list that grows
 * five news at a time through a "more" footer, the detail page with up and down buttons, going
 * back to the list, and the ticker across a pause and resume. The helpers read state straight from
 * the views. rows subtracts footer views from the adapter count, rowTitle builds a row through
 * getView, and detailHtml reads the WebView's last loaded data. A footer count of one means more
 * news remain, and zero means all are shown.
 */
package it.matrix.comunediroma;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.session.NewsSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static it.matrix.comunediroma.AppTestSupport.isShown;
import static it.matrix.comunediroma.AppTestSupport.page;
import static it.matrix.comunediroma.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/** The news session outlives an activity that is never destroyed; a fresh process starts without it. */
	@Before
	public void freshNewsSession() {
		NewsSession.getInstance().clear();
	}

	@Test
	public void categoryNewsPageByFiveOpenInDetailMoveUpAndDownAndBack() throws Exception {
		final MainActivity activity = AppTestSupport.startApp();
		// No category is chosen first, so these five rows belong to the category the app opens
		// with.
		waitFor("Campidoglio news", () -> rows(activity) == 5);

		selectCategory(activity, "Municipi");
		// The count alone would already be five for the previous category, so the first title is
		// checked too.
		waitFor("Municipi news", () -> rows(activity) == 5
				&& rowTitle(activity, 0).equals("Municipio I: riapre il mercato di Testaccio"));
		// One footer shows that more news exist beyond the first five.
		assertEquals(1, list(activity).getFooterViewsCount());

		clickMore(activity);
		// Municipi has six news, so one more page adds only the sixth and removes the footer.
		assertEquals(6, rows(activity));
		assertEquals("Municipio XV: biblioteca aperta anche la sera", rowTitle(activity, 5));
		assertEquals("all six shown: no more footer", 0, list(activity).getFooterViewsCount());

		// Position 4 is the fifth row, because positions start at zero.
		clickRow(activity, 4);
		assertTrue(isShown(activity, FlowManager.NEWS_DETAILS_PAGE));
		assertTrue(detailHtml(activity).contains("Municipio XIII: spiaggia libera attrezzata a Ostia"));
		assertTrue(detailHtml(activity).contains("NOTIZIE DAI MUNICIPI"));
		assertButtons(activity, true, true);

		// Moves to position 5, the last news, so down becomes disabled.
		button(activity, R.id.btn_details_down).performClick();
		assertTrue(detailHtml(activity).contains("Municipio XV: biblioteca aperta anche la sera"));
		assertButtons(activity, true, false);

		// Five steps up go from position 5 back to 0, where up becomes disabled.
		for (int i = 0; i < 5; i++) {
			button(activity, R.id.btn_details_up).performClick();
		}
		assertTrue(detailHtml(activity).contains("Municipio I: riapre il mercato di Testaccio"));
		assertButtons(activity, false, true);

		activity.onBackPressed();
		// After going back, the list still holds all six rows, so the extra page survives the
		// detail visit.
		waitFor("the list again", () -> isShown(activity, FlowManager.NEWS_LIST_PAGE) && rows(activity) == 6);
		assertEquals(View.GONE, activity.findViewById(R.id.details_buttons_container).getVisibility());
		assertEquals("Municipio I: riapre il mercato di Testaccio", rowTitle(activity, 0));
		// The chosen category stays checked after going back.
		assertTrue(((RadioButton) categoryButton(activity, "Municipi")).isChecked());
	}

	@Test
	public void anotherCategoryStartsAgainFromTheFirstFive() throws Exception {
		final MainActivity activity = AppTestSupport.startApp();
		waitFor("Campidoglio news", () -> rows(activity) == 5);
		clickMore(activity);
		// Campidoglio has seven news: five, plus two from the extra page.
		assertEquals(7, rows(activity));

		selectCategory(activity, "Municipi");
		// Waits on the first title rather than the count, then checks that the count dropped from
		// seven back to five with the footer restored.
		waitFor("Municipi news", () -> rowTitle(activity, 0).startsWith("Municipio I:"));
		assertEquals(5, rows(activity));
		assertEquals(1, list(activity).getFooterViewsCount());
	}

	@Test
	public void theTickerShowsEachNewsOnceAfterAResume() throws Exception {
		final MainActivity activity = AppTestSupport.startApp();
		ViewGroup ticker = (ViewGroup) page(activity, FlowManager.NEWS_LIST_PAGE).getView()
				.findViewById(R.id.linearLayoutNewsTicker);
		waitFor("the ticker", () -> ticker.getChildCount() == 3 && rows(activity) == 5);
		// The duration is kept so the check after resume shows that the ticker's animation length
		// did not change.
		long duration = ticker.getAnimation().getDuration();

		AppTestSupport.pauseAndResume();
		// Idling the main looper runs the work posted by the resume before the ticker is
		// inspected.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Still three children, not six, so the resume did not add the news a second time.
		assertEquals(3, ticker.getChildCount());
		assertEquals(duration, ticker.getAnimation().getDuration());
	}

	private static ListView list(MainActivity activity) {
		return (ListView) page(activity, FlowManager.NEWS_LIST_PAGE).getView().findViewById(R.id.listRssItem);
	}

	/** News rows in the list, the "more" footer left out. */
	private static int rows(MainActivity activity) {
		// Returns 0 while another page is shown or the adapter is unset, so waitFor conditions can
		// poll during page changes without failing.
		if (!isShown(activity, FlowManager.NEWS_LIST_PAGE) || list(activity).getAdapter() == null) {
			return 0;
		}
		// The list's adapter count includes footer views, so they are subtracted. For example,
		// five news plus the footer gives 6 - 1 = 5.
		return list(activity).getAdapter().getCount() - list(activity).getFooterViewsCount();
	}

	private static String rowTitle(MainActivity activity, int position) {
		ListView list = list(activity);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.itemTitle)).getText().toString();
	}

	private static View categoryButton(MainActivity activity, String name) {
		RadioGroup group = (RadioGroup) page(activity, FlowManager.NEWS_LIST_PAGE).getView()
				.findViewById(R.id.radioGroupCategory);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (((TextView) group.getChildAt(i)).getText().toString().equals(name)) {
				return group.getChildAt(i);
			}
		}
		// Fails the test with the missing name instead of returning null.
		throw new AssertionError("no category " + name);
	}

	private static void selectCategory(MainActivity activity, String name) {
		categoryButton(activity, name).performClick();
	}

	private static void clickMore(MainActivity activity) {
		ListView list = list(activity);
		// The footer sits at the adapter's last position, because the count includes it.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.moreButton).performClick();
	}

	private static void clickRow(MainActivity activity, int position) {
		ListView list = list(activity);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Idling the main looper lets the detail page finish its posted work before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String detailHtml(MainActivity activity) {
		WebView webView = (WebView) page(activity, FlowManager.NEWS_DETAILS_PAGE).getView()
				.findViewById(R.id.webViewDescription);
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	private static View button(MainActivity activity, int id) {
		// Searches the whole activity, which also covers views outside the current page's own
		// view.
		return activity.findViewById(id);
	}

	private static void assertButtons(MainActivity activity, boolean up, boolean down) {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.details_buttons_container).getVisibility());
		assertEquals("up enabled", up, button(activity, R.id.btn_details_up).isEnabled());
		assertEquals("down enabled", down, button(activity, R.id.btn_details_down).isEnabled());
	}
}
