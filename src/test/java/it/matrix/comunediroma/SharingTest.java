/*
 * Opens a news detail page and presses each share button, then checks the result. Facebook shows a
 * post dialog whose confirmation ends in a toast. Twitter shows a tweet dialog, then an OAuth
 * authorisation page inside a WebView, and remembers the token. Mail fires a chooser intent. Links
 * are built from the AppTestSupport server's base URL, and that server also records the tweets it
 * receives. openNews waits for the news list adapter to fill before clicking a row and checks that
 * the detail page is what ends up shown.
 */
package it.matrix.comunediroma;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.session.NewsSession;
import it.matrix.comunediroma.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static it.matrix.comunediroma.AppTestSupport.isShown;
import static it.matrix.comunediroma.AppTestSupport.page;
import static it.matrix.comunediroma.AppTestSupport.server;
import static it.matrix.comunediroma.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a news from its detail page; each test shares a different news of the Campidoglio feed. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	/** The news session outlives an activity that is never destroyed; a fresh process starts without it. */
	@Before
	public void freshNewsSession() {
		NewsSession.getInstance().clear();
	}

	@Test
	public void facebookPostsTheLinkOnceAndRefusesItAgain() throws Exception {
		MainActivity activity = openNews(0);

		activity.findViewById(R.id.fb_sharing_button_id).performClick();
		Dialog postDialog = ShadowDialog.getLatestDialog();
		// Clicking the share button only opens the dialog; no toast exists until the dialog's own
		// button is pressed.
		assertTrue("the post waits for the user's confirmation", postDialog.isShowing());
		assertEquals("Approvato il bilancio 2012",
				((TextView) postDialog.findViewById(R.id.facebook_msg_id)).getText().toString());
		assertNull(ShadowToast.getTextOfLatestToast());
		postDialog.findViewById(R.id.facebook_button_id).performClick();
		waitFor("post sent", () -> "Post inviato".equals(ShadowToast.getTextOfLatestToast()));

		// The toast is reset so that the wait below can only be met by the second attempt's toast.
		ShadowToast.reset();
		activity.findViewById(R.id.fb_sharing_button_id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.facebook_button_id).performClick();
		// Posting the same link a second time must end in the duplicate error toast.
		waitFor("duplicate refused", () -> "Errore, messaggio duplicato".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void twitterSignsInThroughOAuthTweetsTheLinkAndRemembersTheToken() throws Exception {
		final MainActivity activity = openNews(1);
		// The tweet text defaults to the link of the news at position 1, with id 102 on the test
		// server.
		String link = server().getBaseUrl() + "/news/pagina.html?id=102";

		activity.findViewById(R.id.tw_sharing_button_id).performClick();
		Dialog tweetDialog = ShadowDialog.getLatestDialog();
		assertTrue(tweetDialog.isShowing());
		assertEquals(link, ((EditText) tweetDialog.findViewById(R.id.tweet_msg_id)).getText().toString());
		((CheckBox) tweetDialog.findViewById(R.id.remember_tw_access_check_id)).setChecked(true);
		// Because remember was checked, a successful tweet must store the access token, which is
		// asserted below.
		tweetDialog.findViewById(R.id.tweet_button_id).performClick();

		// The authorisation dialog takes the tweet dialog's place as the latest dialog.
		waitFor("the authorisation page", () -> ShadowDialog.getLatestDialog() != tweetDialog);
		Dialog authDialog = ShadowDialog.getLatestDialog();
		// findWebView walks the dialog's whole view tree and returns the first WebView it meets.
		WebView webView = findWebView(authDialog.getWindow().getDecorView());
		String authorizationUrl = shadowOf(webView).getLastLoadedUrl();
		assertTrue(authorizationUrl, authorizationUrl.startsWith(server().getBaseUrl() + "/oauth/authorize"));

		// The test acts as the user's browser: it requests the authorisation URL itself, without
		// following redirects, so it can read the 302 Location header holding the callback with
		// oauth_verifier.
		HttpURLConnection connection = (HttpURLConnection) new URL(authorizationUrl).openConnection();
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		String callback = connection.getHeaderField("Location");
		connection.disconnect();
		assertTrue(callback, callback.contains("oauth_verifier="));
		// The callback is handed to the WebView's client as if the page had navigated there. True
		// means the app takes over that URL instead of loading it.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback));

		waitFor("tweet sent", () -> "Tweet inviato".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server().getTweets().contains(link));
		assertNotNull(Utils.getDefaultSharedPreferences(activity).getString("tw_access_token", null));

		ShadowToast.reset();
		// The latest dialog after the click is a tweet dialog again, not an authorisation page, so
		// the remembered token is reused.
		activity.findViewById(R.id.tw_sharing_button_id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tweet_button_id).performClick();
		waitFor("duplicate refused", () -> activity.getString(R.string.tw_duplicated_msg)
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void mailOpensAChooserForAMailWithTheTitleAndText() throws Exception {
		MainActivity activity = openNews(2);

		activity.findViewById(R.id.mail_sharing_button_id).performClick();

		// The chooser wraps a SENDTO intent with a bare mailto:, which leaves the recipient to the
		// user; the subject is the news title after a fixed prefix.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals("Roma Capitale - Estate romana 2012: il programma", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Oltre duecento appuntamenti"));
	}

	/** Starts the app and opens the news at that position of the first category. */
	private static MainActivity openNews(int position) throws Exception {
		final MainActivity activity = AppTestSupport.startApp();
		waitFor("the news list", () -> {
			View page = page(activity, FlowManager.NEWS_LIST_PAGE).getView();
			ListView list = (ListView) page.findViewById(R.id.listRssItem);
			// The adapter must hold more than position + 1 rows; for position 2 that means at
			// least four.
			return list.getAdapter() != null && list.getAdapter().getCount() > position + 1;
		});
		ListView list = (ListView) page(activity, FlowManager.NEWS_LIST_PAGE).getView().findViewById(R.id.listRssItem);
		// A real row view is built from the adapter for the click, and the position also serves as
		// the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Idling the main looper runs the work posted by the click, so the page switch has
		// happened before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(isShown(activity, FlowManager.NEWS_DETAILS_PAGE));
		return activity;
	}

	/**
	 * Depth-first search: a leaf that is not a WebView yields null, and a group returns its first
	 * child subtree that yields one.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = findWebView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
