/*
 * Robolectric tests that start the app with no active network. The news and Ciceroma pages should
 * show their no-data view and a reload button, and load their data when reload is clicked after
 * the network returns. goOffline must run before startApp. It keeps the original NetworkInfo in a
 * field so a test can restore it later. NewsSession is cleared before each test so that no news
 * from an earlier test hides the no-data view.
 */
package it.matrix.comunediroma;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.session.NewsSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static it.matrix.comunediroma.AppTestSupport.page;
import static it.matrix.comunediroma.AppTestSupport.texts;
import static it.matrix.comunediroma.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
	/**
	 * Both fields are set only by goOffline and stay null until it runs.
	 */
	private ConnectivityManager connectivity;
	private NetworkInfo network;

	/** The news session outlives an activity that is never destroyed; a fresh process starts without it. */
	@Before
	public void freshNewsSession() {
		NewsSession.getInstance().clear();
	}

	private void goOffline() {
		connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		network = connectivity.getActiveNetworkInfo();
		// A null active network is how these tests make the app see no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	@Test
	public void offlineTheNewsPageOffersReloadWhichLoadsTheNewsOnceOnlineAgain() throws Exception {
		goOffline();
		final MainActivity activity = AppTestSupport.startApp();
		final View newsPage = page(activity, FlowManager.NEWS_LIST_PAGE).getView();
		View noData = newsPage.findViewById(R.id.no_data_viewgroup);
		assertEquals(View.VISIBLE, noData.getVisibility());
		assertEquals(View.VISIBLE, newsPage.findViewById(R.id.reload).getVisibility());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		newsPage.findViewById(R.id.reload).performClick();
		// Loading happens after the click, so this waits. getCount includes the footer, so more
		// than five means the news arrived.
		waitFor("the news", () -> ((ListView) newsPage.findViewById(R.id.listRssItem)).getCount() > 5);
		assertEquals(View.GONE, noData.getVisibility());
		assertTrue(texts(newsPage).contains("Campidoglio"));
	}

	@Test
	public void ciceromaReloadStillOfflineKeepsTheNoDataViewAndLoadsOnceOnline() throws Exception {
		goOffline();
		MainActivity activity = AppTestSupport.startApp();
		AppTestSupport.selectTab(activity, FlowManager.CICEROMA_PAGE);
		final View ciceromaPage = page(activity, FlowManager.CICEROMA_PAGE).getView();
		View noData = ciceromaPage.findViewById(R.id.no_data_viewgroup);
		assertEquals(View.VISIBLE, noData.getVisibility());

		// A reload while still offline must leave the no-data view up and the data container
		// hidden.
		ciceromaPage.findViewById(R.id.reload).performClick();
		assertEquals(View.VISIBLE, noData.getVisibility());
		assertEquals(View.GONE, ciceromaPage.findViewById(R.id.ciceromaDataContainer).getVisibility());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		ciceromaPage.findViewById(R.id.reload).performClick();
		// Waits for a category text, because loading after the reload is not immediate.
		waitFor("the routes' categories", () -> texts(ciceromaPage).contains("Roma antica"));
		assertEquals(View.GONE, noData.getVisibility());
		assertEquals(View.VISIBLE, ciceromaPage.findViewById(R.id.ciceromaDataContainer).getVisibility());
	}
}
