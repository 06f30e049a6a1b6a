/*
 * Starts the app and checks the tab bar: five tabs with their labels in order, and the news list
 * as the first page shown.
 */
package it.matrix.comunediroma;

import android.widget.TabWidget;

import it.matrix.comunediroma.flow.FlowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsFiveTabsAndTheNewsPage() throws Exception {
		final MainActivity activity = AppTestSupport.startApp();

		TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
		assertEquals(5, tabs.getTabCount());
		assertEquals("[News, Eventi, Utilità, Ciceroma, Mobilità]",
				AppTestSupport.texts(tabs).toString());
		assertTrue(AppTestSupport.isShown(activity, FlowManager.NEWS_LIST_PAGE));

		// Only the categories come later from the server, so only this check waits, here for the
		// Campidoglio category.
		AppTestSupport.waitFor("news categories", () -> AppTestSupport.texts(
				AppTestSupport.page(activity, FlowManager.NEWS_LIST_PAGE).getView()).contains("Campidoglio"));
	}
}
