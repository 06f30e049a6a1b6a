/*
 * Sends a link with a picture to the user's feed off the UI thread and reports the raw response
 * back. onPreExecute shows a progress dialog and doInBackground runs sendPost. onPostExecute then
 * dismisses the dialog and passes the text to the manager's notifyPostResult, which picks the
 * toast to show.
 */
package it.matrix.comunediroma.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.android.Facebook;

import it.matrix.comunediroma.utility.Logger;

import java.io.IOException;

public class FacebookSendPost extends AsyncTask<Void, Void, String> {
	private static final String TAG = FacebookSendPost.class.getSimpleName();
	
	private ProgressDialog progress;
	
	private Context context;
	private String linkToSend;
	private String urlImage;
	private Facebook facebook;
	private FbIntegrationManager manager;
	
	public FacebookSendPost(String link, String urlImage, Facebook fb,
			FbIntegrationManager manager, Context context) {
		this.linkToSend = link;
		this.facebook = fb;
		this.urlImage = urlImage;
		this.context = context;
		this.manager = manager;
	}
	
	protected void onPreExecute() {
		super.onPreExecute();

		progress = new ProgressDialog(context);
		progress.setMessage("Invio post...");
		progress.show();
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String response = sendPost(linkToSend, urlImage, facebook);
		Logger.debug(TAG, response);
		
		return response;
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		progress.dismiss();
		
		manager.notifyPostResult(result);
	}
	
	protected String sendPost(String link, String urlImage, Facebook fb) {
		Bundle parameters = new Bundle();
		parameters.putString("link", link);
		parameters.putString("picture", urlImage);
		 
		String response;
		try {
			// The response text is returned unparsed. checkReturnValue looks for an id or an error
			// object in it.
			response = fb.request("me/feed", parameters, "POST");
		} catch (IOException e) {
			e.printStackTrace();
			
			// An I/O failure yields the plain word Error, which is not JSON. Both parse attempts
			// in checkReturnValue then fail and the generic toast is shown.
			response = "Error";
		}
		
		return response;
	}
	
}
