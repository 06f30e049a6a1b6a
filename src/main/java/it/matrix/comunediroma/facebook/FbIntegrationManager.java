/*
 * Runs the share-to-Facebook flow for one activity: it builds a dialog previewing a title and
 * image, makes sure a session exists, and posts when the user taps send. openFacebookDialog loads
 * the saved token and either shows the dialog at once or runs login. A successful login stores the
 * token and then shows the dialog. The send button starts a FacebookSendPost task, which calls
 * back notifyPostResult so the response becomes a toast. The shared instance keeps the Facebook
 * object, the current activity and the last built dialog between calls, so setContext has to come
 * first.
 */
package it.matrix.comunediroma.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FbIntegrationManager {
	/**
	 * Created lazily by getInstance and then kept, so the Facebook object and its token are reused
	 * across screens.
	 */
	private static FbIntegrationManager instance = null;
	public static final String TAG = FbIntegrationManager.class.getSimpleName();
	
	private Facebook fb;
	private Activity activity;
	
	private SharedPreferences sPrefs;
	private Dialog dialog;
	
	// posted view and its widgets
	private TextView tvMessage;
	private ImageView ivImageToShare;
	private CheckBox chkBoxRicordami;
	private Button btnSend;
	private String linkToShare;
	private String urlImageToShare;
	
	// dialog size in dp
	static final float[] DIMENSIONS_LANDSCAPE = {460, 260};
	static final float[] DIMENSIONS_PORTRAIT = {280, 420};
	
	public static FbIntegrationManager getInstance() {
		if (instance == null) {
			instance = new FbIntegrationManager();
		}
		
		return instance;
	}
	
	private FbIntegrationManager() {
		this.fb = new Facebook(FacebookConstants.CONS_KEY);
	}
	
	/**
	 * Must be called before openFacebookDialog, because building the dialog, reading preferences
	 * and showing toasts all use this activity.
	 */
	public void setContext(Activity activity) {
		this.activity = activity;
	}
	
	public void openFacebookDialog(String link, String urlImageToShare, String titolo) {
		this.urlImageToShare = urlImageToShare;
		this.linkToShare = link;
		
		createDialog(link, urlImageToShare, titolo);
		
		// Null when no token has been saved, in which case the session is not valid and login
		// runs.
		String access_token = Utils.getDefaultSharedPreferences(activity).
				getString(FacebookConstants.ACCESS_TOKEN_PREF, null);
		
		fb.setAccessToken(access_token);
		
		// With a stored, valid token, the dialog opens at once. Otherwise it opens from login's
		// onComplete. The post goes out only from its send button.
		if (fb.isSessionValid()) {
			dialog.show();
		} else {
			login();
		}
	}
	
	private void shareOnFb(String link, String urlImageToShare) {
		new FacebookSendPost(link, urlImageToShare, fb, this, activity).execute();
	}
	
	private void createDialog(final String link, final String urlImageToShare, String titolo) {
		final AQuery aq = new AQuery(activity);
		
		// create the view to show in the dialog
		LayoutInflater inflater = LayoutInflater.from(activity);
		View facebookDialogView = inflater.inflate(R.layout.facebook_dialog, null);
		
		tvMessage = (TextView) facebookDialogView.findViewById(R.id.facebook_msg_id);
		tvMessage.setText(titolo);
		ivImageToShare = (ImageView) facebookDialogView.findViewById(R.id.facebook_image_to_share);
		// AQuery fetches the image from the URL and sets it into the view asynchronously.
		aq.id(ivImageToShare).image(urlImageToShare);
		
		chkBoxRicordami = (CheckBox) facebookDialogView.findViewById(R.id.remember_fb_access_check_id);
		btnSend = (Button) facebookDialogView.findViewById(R.id.facebook_button_id);
		
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new FacebookSendPost(link, urlImageToShare, fb, FbIntegrationManager.this, activity).execute();
			}
		});
		
		dialog = new Dialog(activity);
		
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        // Orientation is judged from the screen size. A width below the height picks the portrait
        // size; anything else, a square screen included, picks the landscape one.
        Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
        final float scale = activity.getResources().getDisplayMetrics().density;
        
        float[] dimensions = null;
        if (display.getWidth() < display.getHeight())
        	dimensions = DIMENSIONS_PORTRAIT;
        else
        	dimensions = DIMENSIONS_LANDSCAPE;
        
        // Converts dp to pixels with rounding. At density 1.5 the portrait size of 280 by 420 dp
        // becomes (int) 420.5 = 420 by (int) 630.5 = 630 pixels.
        dialog.setContentView(facebookDialogView, new LinearLayout.LayoutParams(
          (int) (dimensions[0] * scale + 0.5f), (int) (dimensions[1] * scale + 0.5f)));
	}
	
	protected void notifyPostResult(String result) {
		checkReturnValue(result);
	}
	
	/**
	 * Success means the response parses as JSON and has an id field. Any other text drops to the
	 * error branch.
	 */
	private void checkReturnValue(String result) {
		try {
			new JSONObject(result).getString(FacebookConstants.ID_TAG);
			 // msg sent successfully
			Toast.makeText(activity, "Post inviato", Toast.LENGTH_SHORT).show();
			
		} catch (JSONException e) {
			// check whether there's but an exception or a facebook error
			try {
				JSONObject jsonFbError = new JSONObject(result).getJSONObject(FacebookConstants.ERROR_TAG);

				// get error code
				String error = FacebookConstants.ERROR_MAP.get(jsonFbError.getInt(FacebookConstants.ERROR_CODE_TAG));
				Toast.makeText(activity, error == null ? "Errore" : error, Toast.LENGTH_SHORT).show();
			} catch (JSONException exc) {
				// Reached when the text is not JSON or lacks an error object with a numeric code,
				// as with the Error string from a failed request.
				exc.printStackTrace();
				Toast.makeText(activity, "Errore", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Authorization starts only when no valid session exists. A Facebook error, a dialog error and
	 * a cancel all end in the same generic toast, and the dialog is not shown.
	 */
	private void login() {
		if (!fb.isSessionValid()) {
            fb.authorize(activity, FacebookConstants.PERMISSIONS, -1, new Facebook.DialogListener() {
                @Override
                public void onComplete(Bundle values) {
                    // The expiry time is only logged; storeToken saves the token but not this
                    // value.
                    long expires = fb.getAccessExpires(); 
                    Logger.debug(TAG, "AccessExpires: " + expires);
                    
                    // The token is stored before the dialog opens, so a later openFacebookDialog
                    // finds a valid session and skips login.
                    storeToken();
                    
                    dialog.show();
                }

                @Override
                public void onFacebookError(FacebookError e) {
                	Toast.makeText(activity, "Errore", Toast.LENGTH_SHORT).show();
                }
                
                @Override
                public void onError(DialogError e) {
                	Toast.makeText(activity, "Errore", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                	Toast.makeText(activity, "Errore", Toast.LENGTH_SHORT).show();
                }
            });
        }
	}
	
	/**
	 * Saves the current token under the preference key that openFacebookDialog reads back. commit
	 * writes synchronously.
	 */
	protected void storeToken() {
		SharedPreferences prefs = Utils.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(FacebookConstants.ACCESS_TOKEN_PREF, fb.getAccessToken());
		editor.commit();
	}
}
