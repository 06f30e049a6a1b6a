// Stand-in for the old Facebook Android SDK's FacebookError: an error the server gave back.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
