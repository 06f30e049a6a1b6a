/*
 * Gathers the constants the Facebook sharing code relies on: the app key, preference names, JSON
 * field names read from Graph responses, the permission requested at login, and messages for error
 * codes.
 */
package it.matrix.comunediroma.facebook;

import java.util.HashMap;
import java.util.Map;

public class FacebookConstants {
	public static final String CONS_KEY = "YOUR_FACEBOOK_APP_ID";
	
	public static final String ACCESS_TOKEN_PREF = "access_token";
	public static final String FACEBOOK_PREFS_NAME = "facebook.prefs";
	
	public static final String ID_TAG = "id";
	public static final String ERROR_TAG = "error";
	public static final String ERROR_CODE_TAG = "code";
	public static final String MESSAGE_TAG = "message";
	
	/**
	 * Looked up by error code in checkReturnValue. A code missing from this map gets the generic
	 * toast there.
	 */
	public static final Map<Integer, String> ERROR_MAP = new HashMap<Integer, String>() {{
		put(506, "Errore, messaggio duplicato");
	}};
	
	public static final String[] PERMISSIONS =
                new String[] {"publish_stream"};
}
