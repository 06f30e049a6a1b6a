/*
 * Lets the user either turn on GPS positioning or type an address that is geocoded and stored as
 * the favourite position, and lets them unlink Twitter and Facebook accounts. onCreate wires the
 * GPS checkbox and the save button, while onResume reloads the saved address and GPS flag from the
 * default shared preferences and refreshes both logout panels. Saving starts a GeocodingAsyncTask
 * that is given the handler field. The handler treats a Utils.SUCCESS message as a list of
 * GeoCodingResponse, lets the user pick one, and persists its address and coordinates. Any other
 * message is shown as an error.
 */
package it.matrix.comunediroma;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import it.matrix.comunediroma.facebook.FacebookConstants;
import it.matrix.comunediroma.geolocalization.GeoCodingResponse;
import it.matrix.comunediroma.geolocalization.GeocodingAsyncTask;
import it.matrix.comunediroma.geolocalization.PositionManager;
import it.matrix.comunediroma.twitter.TwIntegrationManager;
import it.matrix.comunediroma.utility.SettingsConstants;
import it.matrix.comunediroma.utility.Utils;

import java.util.List;

public class SettingsActivity extends Activity {
	
	private String LOG_TAG = getClass().getSimpleName();
	private static final int MAX_GEOCODING_RESULTS = 100;

	private EditText indirizzoEdit;
	private CheckBox gpsCheck;
	/**
	 * Assigned only after the checkbox listener is registered. That listener first runs later,
	 * when onResume calls setChecked with a changed state, so this field is set by then.
	 */
	Button saveAddressButton;
	

	/**
	 * Progress dialog shown while geocoding runs. The handler dismisses it on every message it
	 * receives.
	 */
	private ProgressDialog pd;
	private LinearLayout twContainer;
	private Button twLogoutButton;
	private ViewGroup fbLogoutContainer;
	private Button btnFblogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_layout);
		
		indirizzoEdit = (EditText) findViewById(R.id.editIndirizzo);
		gpsCheck = (CheckBox) findViewById(R.id.checkGps);
		
		// Keeps three things in step with the checkbox: the persisted GPS flag, PositionManager's
		// GPS mode, and whether the address field and save button accept input.
		gpsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences prefs = Utils.getDefaultSharedPreferences(SettingsActivity.this);
				Editor editor = prefs.edit();
				editor.putBoolean(SettingsConstants.SETTINGS_KEY_GPS, isChecked);
				editor.commit();
				
				PositionManager.getInstance().setGpsPositionEnabled(SettingsActivity.this, isChecked);
				
				indirizzoEdit.setEnabled(!isChecked);
				saveAddressButton.setEnabled(!isChecked);
				
				// TYPE_NULL stops the keyboard from editing the field while GPS is on.
				// TYPE_CLASS_TEXT restores plain text entry when GPS is turned off.
				if (isChecked) {
					indirizzoEdit.setInputType(InputType.TYPE_NULL);
				} else {
					indirizzoEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				
				
			}
		});
		
		saveAddressButton = (Button) findViewById(R.id.saveSettingsButton);
		saveAddressButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String indirizzoString = indirizzoEdit.getEditableText().toString();
			
				// A dialog left from an earlier tap is dismissed before a new one replaces the
				// reference, so repeated taps never leave an orphan dialog on screen.
				if (!Utils.isEmptyString(indirizzoString)) {
					if (pd != null) pd.dismiss();
					 pd = ProgressDialog.show(SettingsActivity.this, "", 
				                getString(R.string.loading), true);
					
					GeocodingAsyncTask geocodingTask = new GeocodingAsyncTask(SettingsActivity.this, handler);
					geocodingTask.execute(indirizzoString);
				} else {
					// nothing typed: a null result clears the saved address
					handler.sendMessage(handler.obtainMessage(Utils.SUCCESS, null));
				}
			}		
		});
		
		twContainer = (LinearLayout) findViewById(R.id.container_tw_logout);
		twLogoutButton = (Button) findViewById(R.id.btn_tw_logout);
		
		fbLogoutContainer = (ViewGroup) findViewById(R.id.container_fb_logout);
		btnFblogout = (Button) findViewById(R.id.btn_fb_logout);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = Utils.getDefaultSharedPreferences(this);
		// Defaults of an empty address and GPS off apply when nothing has been saved yet.
		String indirizzo = prefs.getString(SettingsConstants.SETTINGS_KEY_INDIRIZZO, "");
		boolean gps = prefs.getBoolean(SettingsConstants.SETTINGS_KEY_GPS, false);
		
		indirizzoEdit.setText(indirizzo);
		// setChecked fires the listener above only when the state actually changes, so the field
		// and button are re-enabled or disabled here as a side effect.
		gpsCheck.setChecked(gps);
		
		manageTwLogout();
		manageFbLogout();
	}
	

	/**
	 * Called on every resume. When not logged in, the click listener is removed as well as the
	 * panel hidden, so the button can only act while an account is linked.
	 */
	private void manageTwLogout() {
		boolean logged = TwIntegrationManager.getInstance().isAlreadyLoggedOnTwitter();
		if (logged) {
			twContainer.setVisibility(View.VISIBLE);
			twLogoutButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					TwIntegrationManager.getInstance().clearTwAccess();
					twContainer.setVisibility(View.GONE);
					Utils.showToastShort(SettingsActivity.this, "Account twitter scollegato");
				}
			});
		} else {
			twLogoutButton.setOnClickListener(null);
			twContainer.setVisibility(View.GONE);
		}
	}
		
	// ---------- facebook
	
	private void manageFbLogout() {
		// The panel is visible only when a token is stored. The listener is bound either way, and
		// putString with null removes the key, so the next getString falls back to null and the
		// panel stays hidden.
		final SharedPreferences prefs = Utils.getDefaultSharedPreferences(this);
		String accessToken = prefs.getString(FacebookConstants.ACCESS_TOKEN_PREF, null);
		
		if (accessToken == null) {
			fbLogoutContainer.setVisibility(View.GONE);
		} else {
			fbLogoutContainer.setVisibility(View.VISIBLE);
		}
		
		btnFblogout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Editor editor = prefs.edit();
	            editor.putString(FacebookConstants.ACCESS_TOKEN_PREF, null);
	            editor.commit();
	            fbLogoutContainer.setVisibility(View.GONE);
				Utils.showToastShort(SettingsActivity.this, "Account facebook scollegato");
			}
		});
	}
	
	/**
	 * Created during construction on the main thread, so its messages are handled on the UI
	 * thread, where dialogs and toasts can be shown.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			// Dismissed before branching, so the dialog closes for success, error and the
			// empty-input path alike.
			if (pd != null) pd.dismiss();
			
			if (msg.what == Utils.SUCCESS) {
				
				@SuppressWarnings("unchecked")
				final List<GeoCodingResponse> addressList = (List<GeoCodingResponse>) msg.obj;
				
				// A null list is what the empty-input path sends, and it means the saved address
				// should be cleared rather than looked up.
				if (addressList != null ) {
					// Walks backwards so each removal only shifts items already visited. For
					// example, with three results where items 0 and 1 have empty addresses, i=2
					// keeps its item, then i=1 and i=0 remove theirs, leaving one.
					for (int i=addressList.size()-1; i >=0; i--) {
						GeoCodingResponse currentAddress = addressList.get(i);
						if (Utils.isEmptyString(currentAddress.getAddress())) {
							addressList.remove(i);
						}
					}
					
					// The addresses array is built in the same order as the filtered list, so the
					// index the dialog reports maps directly onto addressList.get(item).
					if (addressList.size()>0) {
						String[] addresses = new String[addressList.size()];
						for (int i = 0; i < addressList.size(); i++) {
							GeoCodingResponse currentAddress = addressList.get(i);
							addresses[i] = currentAddress.getAddress();
						}
						
						AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
						builder.setTitle("Seleziona");
						builder.setItems(addresses, new DialogInterface.OnClickListener() {
						    @Override
							public void onClick(DialogInterface dialog, int item) {
						    	GeoCodingResponse selectedAddress = addressList.get(item);
								manageAddress(selectedAddress);
						    }
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						// Reached when every returned result had an empty address, or when none
						// came back.
						Utils.showToastLong(SettingsActivity.this, "Errore durante la risoluzione della localita': Nessun matching trovato");
					}
				} else {
					manageAddress(null);
				}
				
			} else {
				// For non-success messages, msg.obj is appended as the error text; a null obj
				// prints as "null".
				Utils.showToastLong(SettingsActivity.this, "Errore durante la risoluzione della localita': " + msg.obj);
			}
		}
		
		// A non-null response stores its address text plus latitude and longitude as strings. Null
		// stores empty strings for all three keys, which matches the empty default that onResume
		// reads.
		private void manageAddress(GeoCodingResponse address) {
			if (address!=null) {
				String addressString = address.getAddress();
				
				SharedPreferences prefs = Utils.getDefaultSharedPreferences(SettingsActivity.this);
				Editor editor = prefs.edit();
				editor.putString(SettingsConstants.SETTINGS_KEY_INDIRIZZO, addressString);
				// The coordinates are read straight from the response's Location, so every
				// selectable response must carry one.
				editor.putString(SettingsConstants.SETTINGS_KEY_LATITUDE, String.valueOf(address.getLocation().getLatitude()));
				editor.putString(SettingsConstants.SETTINGS_KEY_LONGITUDE, String.valueOf(address.getLocation().getLongitude()));
				editor.commit();
				
				indirizzoEdit.setText(addressString);
				Location loc = address.getLocation();
				
				// Updates PositionManager's favourite position alongside the persisted values, so
				// in-memory and stored state agree.
				PositionManager.getInstance().setUserFavouritePosition(loc);
		
				Utils.showToastLong(SettingsActivity.this, "Indirizzo salvato con successo");
			} else {
				SharedPreferences prefs = Utils.getDefaultSharedPreferences(SettingsActivity.this);
				Editor editor = prefs.edit();
				editor.putString(SettingsConstants.SETTINGS_KEY_INDIRIZZO, "");
				editor.putString(SettingsConstants.SETTINGS_KEY_LATITUDE, "");
				editor.putString(SettingsConstants.SETTINGS_KEY_LONGITUDE, "");
				editor.commit();
				
				indirizzoEdit.setText("");
				PositionManager.getInstance().setUserFavouritePosition((Location)null);
				
				Utils.showToastLong(SettingsActivity.this, "Indirizzo cancellato con successo");
			}
		}
		
	};

	
}
