// Stand-in for the old Facebook Android SDK's Facebook: a session (token and expiry), a login that
// grants one, and Graph API posts to "me/feed" answered in the Graph API's JSON, with the links
// already posted kept in memory for the process.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Facebook {

	// seconds a token from authorize lasts (60 days)
	private static final long EXPIRES_IN = 60L * 24 * 60 * 60;

	// links posted to the feed in this process
	private static final Set<String> postedLinks = new HashSet<String>();

	private final String appId;
	private String accessToken = null;
	// milliseconds since the epoch; 0 means the token does not expire
	private long accessExpires = 0;

	public interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Stands for the user logging in and granting the permissions: a new token for this app is set
	 * with its expiry, and the listener gets them as the login dialog gives them.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		accessToken = appId + "|" + UUID.randomUUID().toString().replace("-", "");
		accessExpires = System.currentTimeMillis() + EXPIRES_IN * 1000;

		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}

	/**
	 * A POST to "me/feed" answers {"id":"USER_POST"} for a link not posted before and the Graph
	 * API's error 506 for a link already posted. Without a valid session it answers error 2500.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		if (!isSessionValid()) {
			return error(2500, "An active access token must be used to query information about the current user.");
		}
		if (!"me/feed".equals(graphPath) || !"POST".equals(httpMethod)) {
			return error(100, "Unsupported " + httpMethod + " request.");
		}
		String link = parameters.getString("link");
		synchronized (postedLinks) {
			if (!postedLinks.add(link)) {
				return error(506, "(#506) Duplicate status message");
			}
			// USER_POST, the user taken from the token, the post from the count of posts
			String userId = String.valueOf(accessToken.hashCode() & Integer.MAX_VALUE);
			return "{\"id\":\"" + userId + "_" + postedLinks.size() + "\"}";
		}
	}

	private static String error(int code, String message) {
		return "{\"error\":{\"message\":\"" + message + "\",\"type\":\"OAuthException\",\"code\":" + code + "}}";
	}
}
