/*
 * Sends a message the user can edit to Twitter, logging in through OAuth first when no access
 * token is saved. setActivity must run before any other call, since every method reads
 * preferences, builds views or shows toasts through that activity. The send button either builds a
 * client from the stored token and runs SendTweetTask, or chains RequestTokenTask, the
 * authorisation WebView and AccessTokenTask before SendTweetTask. Each task makes its network call
 * in doInBackground and handles the result in onPostExecute on the main thread, where every
 * failure ends in notifyError.
 */
package it.matrix.comunediroma.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Lazily created singleton that tweets a link. MainActivity hands it the activity it works in.
 * Without a stored access token, twitter4j's OAuth runs in a WebView before the tweet is sent.
 */
public class TwIntegrationManager {
	/**
	 * Created on the first getInstance call and then shared by every caller, working through
	 * whichever activity setActivity was given last.
	 */
	private static TwIntegrationManager instance = null;
	public static final String TAG = TwIntegrationManager.class.getSimpleName();

	// To be filled in with the keys of the application registered on Twitter.
	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * Sent when the request token is asked for; openAuthorizationPage watches the WebView for URLs
	 * with this prefix to catch the end of the login.
	 */
	public static final String CALLBACK_URL = "comunediroma://twitter-callback";
	/**
	 * Only the presence of this key decides isAlreadyLoggedOnTwitter; the secret under
	 * ACCESS_TOKEN_SECRET_PREF is read alongside it but never checked.
	 */
	public static final String ACCESS_TOKEN_PREF = "tw_access_token";
	public static final String ACCESS_TOKEN_SECRET_PREF = "tw_access_token_secret";

	/**
	 * Compared with TwitterException.getErrorCode in notifyError to pick a specific message.
	 */
	private static final int ERROR_TOO_LONG = 186;
	private static final int ERROR_DUPLICATED = 187;

	/**
	 * Replaced on every setActivity call; all preferences, dialogs and toasts go through this one
	 * activity.
	 */
	private Activity activity;
	private TwitterFactory twitterFactory;
	/**
	 * The compose dialog opened last; the send button dismisses it through this field.
	 */
	private Dialog dialog;

	public static TwIntegrationManager getInstance() {
		if (instance == null) {
			instance = new TwIntegrationManager();
		}

		return instance;
	}

	private TwIntegrationManager() {
		// twitter4j's own endpoints, unless its settings (twitter4j.properties) name others
		twitterFactory = new TwitterFactory(new ConfigurationBuilder()
				.setOAuthConsumerKey(CONSUMER_KEY)
				.setOAuthConsumerSecret(CONSUMER_SECRET)
				.build());
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public boolean isAlreadyLoggedOnTwitter() {
		return Utils.getDefaultSharedPreferences(activity).getString(ACCESS_TOKEN_PREF, null) != null;
	}

	/**
	 * Removes both keys in one commit, so the next send goes through the WebView login again.
	 */
	public void clearTwAccess() {
		SharedPreferences.Editor editor = Utils.getDefaultSharedPreferences(activity).edit();
		editor.remove(ACCESS_TOKEN_PREF);
		editor.remove(ACCESS_TOKEN_SECRET_PREF);
		editor.commit();
	}

	/**
	 * Fills the message box with link, which the user may edit; the text and the remember checkbox
	 * are read only when Send is clicked.
	 */
	public void createAndOpenTwitterDialog(String link) {
		View twitterDialogView = LayoutInflater.from(activity).inflate(R.layout.twitter_send_msg, null);

		final EditText etMessage = (EditText) twitterDialogView.findViewById(R.id.tweet_msg_id);
		etMessage.setText(link);
		final CheckBox chkBoxRicordami = (CheckBox) twitterDialogView.findViewById(R.id.remember_tw_access_check_id);
		Button btnSend = (Button) twitterDialogView.findViewById(R.id.tweet_button_id);

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before any work starts, so later failures show only as a
				// toast; the EditText still holds its text after dismissal.
				dialog.dismiss();
				String message = etMessage.getText().toString();
				if (isAlreadyLoggedOnTwitter()) {
					SharedPreferences prefs = Utils.getDefaultSharedPreferences(activity);
					AccessToken accessToken = new AccessToken(prefs.getString(ACCESS_TOKEN_PREF, null),
							prefs.getString(ACCESS_TOKEN_SECRET_PREF, null));
					// twitterFactory.getInstance(accessToken) gives a client that is already
					// authorised, so all OAuth steps are skipped.
					new SendTweetTask(twitterFactory.getInstance(accessToken), message).execute();
				} else {
					// The checkbox decides only whether the access token obtained at the end is
					// saved; left unchecked, the next send logs in again.
					new RequestTokenTask(message, chkBoxRicordami.isChecked()).execute();
				}
			}
		});

		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(twitterDialogView);
		dialog.show();
	}

	/**
	 * Shows Twitter's authorisation page; the callback URL it ends on carries the verifier.
	 */
	private void openAuthorizationPage(final Twitter twitter, final RequestToken requestToken,
			final String message, final boolean remember) {
		// Closing this dialog before the callback URL is reached ends the flow: nothing is tweeted
		// and no message is shown.
		final Dialog authDialog = new Dialog(activity);
		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load Twitter's own pages itself; returning true
				// for the callback keeps it from trying to open the custom-scheme URL.
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				authDialog.dismiss();
				// getQueryParameter returns null when the URL has no oauth_verifier, and that null
				// is handed on to AccessTokenTask unchanged.
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				new AccessTokenTask(twitter, requestToken, verifier, message, remember).execute();
				return true;
			}
		});
		authDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		authDialog.setContentView(webView);
		authDialog.show();
		// The URL comes from the request token, so this page authorises the very token that the
		// same Twitter instance exchanges later.
		webView.loadUrl(requestToken.getAuthorizationURL());
	}

	private void storeToken(AccessToken accessToken) {
		SharedPreferences.Editor editor = Utils.getDefaultSharedPreferences(activity).edit();
		editor.putString(ACCESS_TOKEN_PREF, accessToken.getToken());
		editor.putString(ACCESS_TOKEN_SECRET_PREF, accessToken.getTokenSecret());
		editor.commit();
	}

	/**
	 * Checks run in order: the two specific codes, then network trouble, then a generic message.
	 * For example, getErrorCode() equal to ERROR_DUPLICATED shows R.string.tw_duplicated_msg
	 * whatever the cause. Every case is logged with its code first.
	 */
	private void notifyError(TwitterException e) {
		Logger.error(TAG, "Twitter error " + e.getErrorCode() + ": " + e.getMessage());
		int message;
		if (e.getErrorCode() == ERROR_DUPLICATED) {
			message = R.string.tw_duplicated_msg;
		} else if (e.getErrorCode() == ERROR_TOO_LONG) {
			message = R.string.tw_too_long_msg;
		} else if (e.isCausedByNetworkIssue()) {
			message = R.string.tw_lost_connection_msg;
		} else {
			message = R.string.tw_generic_error;
		}
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	private class RequestTokenTask extends AsyncTask<Void, Void, RequestToken> {
		/**
		 * A fresh client without a token, built when the task is created; it is handed on to
		 * openAuthorizationPage and AccessTokenTask so the whole login runs on one instance.
		 */
		private final Twitter twitter = twitterFactory.getInstance();
		private final String message;
		private final boolean remember;
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards; it
		 * is set only when the result is null.
		 */
		private TwitterException error;

		RequestTokenTask(String message, boolean remember) {
			this.message = message;
			this.remember = remember;
		}

		@Override
		protected RequestToken doInBackground(Void... params) {
			try {
				return twitter.getOAuthRequestToken(CALLBACK_URL);
			} catch (TwitterException e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(RequestToken requestToken) {
			if (requestToken == null) {
				notifyError(error);
			} else {
				openAuthorizationPage(twitter, requestToken, message, remember);
			}
		}
	}

	private class AccessTokenTask extends AsyncTask<Void, Void, AccessToken> {
		private final Twitter twitter;
		private final RequestToken requestToken;
		private final String verifier;
		private final String message;
		private final boolean remember;
		private TwitterException error;

		AccessTokenTask(Twitter twitter, RequestToken requestToken, String verifier, String message,
				boolean remember) {
			this.twitter = twitter;
			this.requestToken = requestToken;
			this.verifier = verifier;
			this.message = message;
			this.remember = remember;
		}

		@Override
		protected AccessToken doInBackground(Void... params) {
			try {
				return twitter.getOAuthAccessToken(requestToken, verifier);
			} catch (TwitterException e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(AccessToken accessToken) {
			if (accessToken == null) {
				notifyError(error);
				return;
			}
			if (remember) {
				storeToken(accessToken);
			}
			// No token is passed here: the client that just exchanged the request token now
			// carries the access token and sends the tweet with it.
			new SendTweetTask(twitter, message).execute();
		}
	}

	/**
	 * The exception is the task's result, null on success, so onPostExecute needs no separate
	 * error field.
	 */
	private class SendTweetTask extends AsyncTask<Void, Void, TwitterException> {
		private final Twitter twitter;
		private final String message;

		SendTweetTask(Twitter twitter, String message) {
			this.twitter = twitter;
			this.message = message;
		}

		@Override
		protected TwitterException doInBackground(Void... params) {
			try {
				twitter.updateStatus(message);
				return null;
			} catch (TwitterException e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(TwitterException error) {
			if (error == null) {
				Toast.makeText(activity, R.string.tw_sent_msg, Toast.LENGTH_SHORT).show();
			} else {
				notifyError(error);
			}
		}
	}
}
