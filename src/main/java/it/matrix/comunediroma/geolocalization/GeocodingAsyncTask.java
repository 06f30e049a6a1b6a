/*
 * Geocodes one free-text address off the UI thread and reports the outcome to a Handler.
 * doInBackground fetches the JSON answer from the Google Maps geocoding web service, with results
 * in Italian, and parses it. It returns null on any failure. onPostExecute then runs on the UI
 * thread, turns each result into a GeoCodingResponse holding the formatted address and a Location,
 * and posts either Utils.SUCCESS with the list or Utils.ERROR with a localized message.
 */
package it.matrix.comunediroma.geolocalization;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeocodingAsyncTask extends AsyncTask<String, Void, JSONObject> {

	private static final String LOG_TAG = "GeocodingAsyncTask";
	private Handler handler;
	private Context ctx;
	private ProgressDialog pd;
	private final static int TIMEOUT_MILLIS = 10000;
	
	/**
	 * The Context is used only to look up the error strings; the handler gets exactly one message
	 * per run.
	 */
	public GeocodingAsyncTask(Context ctx, Handler handler) {
		this.ctx = ctx;
		this.handler = handler;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();				
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		InputStream inputStream = null;
		BufferedReader reader = null;
		JSONObject jsonObj = null;
		try {			
			// Only params[0] is used, so the caller passes the address as the first execute
			// argument. Encoding keeps spaces and accents valid in the query, e.g. "Via Roma 1"
			// becomes "Via+Roma+1".
			String encodedAddress = URLEncoder.encode(params[0], "UTF-8");
			URL aURL = new URL(
					"http://maps.googleapis.com/maps/api/geocode/json?address="
							+ encodedAddress + "&sensor=false&language=it");
			final HttpURLConnection httpConn = (HttpURLConnection) aURL
					.openConnection();
			// Connecting and reading are each bounded at 10 seconds; a timeout lands in the catch
			// below and yields a null result.
			httpConn.setConnectTimeout(TIMEOUT_MILLIS);
			httpConn.setReadTimeout(TIMEOUT_MILLIS);			
			inputStream = httpConn.getInputStream();
			// The geocoder answers in UTF-8
			reader = new BufferedReader(new InputStreamReader(inputStream,
					"UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			String result = sb.toString();
			jsonObj = new JSONObject(result);
		} catch (Throwable t) {
			Logger.error(LOG_TAG, "Errore while geocoding " + params[0], t);
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
				}
		}
		return jsonObj;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);		
		try{
			// There are three outcomes: null means the request or parsing failed, a non-OK status
			// such as "ZERO_RESULTS" means the service answered without a usable match, and OK
			// means the results array is read.
			if(result != null){
				String status = result.getString("status");
				if(status.equalsIgnoreCase("OK")){
					JSONArray resultArray = result.getJSONArray("results");
					List<GeoCodingResponse> geoCodingResponseList = new ArrayList<GeoCodingResponse>(2);
					// An entry missing formatted_address, geometry or location makes the getters
					// throw, which abandons the whole list and sends the network error from the
					// outer catch instead.
					for(int i=0;i<resultArray.length();i++){
						JSONObject jsonObj = resultArray.getJSONObject(i);												
						String address = jsonObj.getString("formatted_address");
						JSONObject geometryObj = jsonObj.getJSONObject("geometry");						
						if(geometryObj != null){
							JSONObject locationObj = geometryObj.getJSONObject("location");
							if(locationObj != null){
								String lat = locationObj.getString("lat");
								String lon = locationObj.getString("lng");		
								GeoCodingResponse geoCodingResponse = new GeoCodingResponse();
								geoCodingResponse.setAddress(address);
								Location location = new Location(Utils.ROMA_CAPITALE_PROVIDER);
								location.setLatitude(Double.parseDouble(lat));
								location.setLongitude(Double.parseDouble(lon));
								geoCodingResponse.setLocation(location);
								geoCodingResponseList.add(geoCodingResponse);
							}
						}
					}										
					
					//Adesso sono pronto per inviare i risultati al thread UI
					Message message = handler.obtainMessage(Utils.SUCCESS, geoCodingResponseList);					
					handler.sendMessage(message);				
				} else {
					Message message = handler.obtainMessage(Utils.ERROR, ctx.getString(R.string.error_no_mapping_geocoding));
					handler.sendMessage(message);
					Logger.error(LOG_TAG, "Status = " + status);
				}
			} else {
				Message message = handler.obtainMessage(Utils.ERROR, ctx.getString(R.string.error_network_geocoding));
				handler.sendMessage(message);
			}
		} catch (Throwable t) {
			Message message = handler.obtainMessage(Utils.ERROR, ctx.getString(R.string.error_network_geocoding));
			handler.sendMessage(message);
			Logger.error(LOG_TAG, "", t);
		}		
	}

}
