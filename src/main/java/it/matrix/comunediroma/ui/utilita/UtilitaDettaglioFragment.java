/*
 * Detail screen for one utility entry: on each resume it reads the detail URL from UtilitaSession
 * and parses it on a background thread with UtilitaXmlParser. From the resulting
 * UtilitaDettaglioItem it fills the name, address, phone, email, map button and HTML description.
 * The parser and UtilitaDataHandler are created in onActivityCreated and must exist before
 * onResume calls startThread. The handler receives the worker's success or error message on the UI
 * thread and calls setupLayout only when the fragment is visible. The phone and mail buttons start
 * the dialer and a mail chooser, and the map button fills MapSession and notifies the flow
 * listener with SHOW_MAP_ACTION.
 */
package it.matrix.comunediroma.ui.utilita;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import it.matrix.comunediroma.MainActivity;
import it.matrix.comunediroma.R;
import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.reader.UtilitaDettaglioItem;
import it.matrix.comunediroma.reader.parser.UtilitaXmlParser;
import it.matrix.comunediroma.session.UtilitaSession;
import it.matrix.comunediroma.ui.mapfragment.overlay.DefaultItemizedOverlay;
import it.matrix.comunediroma.ui.mapfragment.session.MapSession;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;


public class UtilitaDettaglioFragment extends Fragment implements FlowManager.UIPage {

	private MainActivity mainActivity;
	private View fragmentView;
	
	private ViewGroup noDataViewGroup;
	/**
	 * Reruns startThread with the URL last read in onResume.
	 */
	private Button btnReload;
	
	private TextView nameView;
	private LinearLayout indirizzoContainer;
	private TextView indirizzoView;
	private LinearLayout telefonoContainer;
	private TextView telefonoView;
	private Button buttonTel;
	private LinearLayout mailContainer;
	private TextView mailView;
	private Button buttonMail;
	private Button visualizzaMappaButton;
	
	private LinearLayout descriptionContainer;
	private WebView descriptionWebView;
	
	/**
	 * Read from UtilitaSession in every onResume, so each return to this screen loads whatever
	 * detail was last chosen.
	 */
	private String dataXmlUrl;
	private UtilitaXmlParser xmlParser;
	private UtilitaDataHandler dataHandler;
	private ImageView noDataView;
	private ProgressDialog progressDialog;
	private UtilitaDettaglioItem dettaglioItem;
	
	private final String LOG_TAG = this.getClass().getSimpleName();
	/**
	 * Reset to false at each startThread and set true by the handler on success; setupLayout fills
	 * views only when it is true.
	 */
	private boolean parsingOk = false;
	private FlowManager.UIActionListener itemSelectionListener;

	
	
	private static final String TAG = "UtilitaDettaglioFragment";
	
	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		Logger.debug(TAG, "onCreate");
		super.onCreate(pSavedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		
		super.onCreateView(pInflater, pContainer, pSavedInstanceState);
				
		Logger.debug(TAG, "onCreateView");
		
		// Only the no-data group and the reload button are bound here; the detail views are looked
		// up in setupLayout once data has arrived.
		fragmentView = pInflater.inflate(R.layout.utilita_dettaglio_new, pContainer, false);
		
		noDataViewGroup = (ViewGroup) fragmentView.findViewById(R.id.no_data_viewgroup);
		
		btnReload = (Button) fragmentView.findViewById(R.id.reload);
		btnReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { startThread();}
		});
		
		
		return fragmentView;
		
	}
	
	public void onActivityCreated (Bundle pSavedInstanceState) {
		Logger.debug(TAG, "onActivityCreated");
		super.onActivityCreated(pSavedInstanceState);
		// Created here because mainActivity is already set by onAttach, and both objects must
		// exist before onResume starts the first load. The handler is built on the main thread
		// with no looper argument, so its messages are handled there.
		xmlParser = new UtilitaXmlParser(mainActivity);
		dataHandler = new UtilitaDataHandler();
	}
	
	public void onResume() {
		        super.onResume();
		        Logger.debug(TAG, "onResume!!!");	
		        // Loading on every resume means the screen refreshes each time it comes back to
		        // the front, not only once.
		        dataXmlUrl = UtilitaSession.getInstance().getUtilitaDetailUrl();
		        Logger.debug(TAG, "loading " + dataXmlUrl);
		        
		        startThread();
	   	
	  }
	
	@Override
		 public void onAttach(Activity activity) {
			 Logger.verbose(TAG, "onAttach()");
			 super.onAttach(activity);
			 mainActivity = (MainActivity) activity;
	 }
	
	@Override
		 public void onDetach() {
			 Logger.verbose(TAG, "onDetach()");
			 super.onDetach();
			 mainActivity = null;
		 }
	
	public void onDestroyView() {
	 	Logger.verbose(TAG, "onDestroyView()");
		 super.onDestroyView();
		 if(progressDialog != null) {
				progressDialog.dismiss();
		 }
		 // These references to parsed data and views are dropped with the view; the parser and
		 // handler are rebuilt in onActivityCreated when the view is created again.
		 xmlParser = null;
		 dataHandler = null;
		 dettaglioItem = null;
		 fragmentView = null;
		 nameView = null;
		 
		 indirizzoContainer = null;
		 indirizzoView = null;
		 
		 telefonoContainer = null;
		 telefonoView = null;
		 buttonTel = null;
		 
		 mailContainer = null;
		 mailView = null;
		 buttonMail = null;
		 
		 visualizzaMappaButton = null;
		 
		 descriptionContainer = null;
		 descriptionWebView = null;
	 
	}
	
	protected void startThread() {
		// Offline, nothing starts and the current view is left as it is, apart from a log line.
		if(mainActivity.isOnline()) {
			parsingOk = false;
			progressDialog = ProgressDialog
			.show(mainActivity, "", "Caricamento in corso ...", true);
			// Kept for the worker, since onDestroyView clears the fields while it may still run.
			final UtilitaXmlParser parser = xmlParser;
			final UtilitaDataHandler handler = dataHandler;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						// Any failure, including an Error, is caught, so a failing parse still
						// sends an ERROR message that closes the dialog and shows the no-data
						// group.
						parser.parseUtilitaDettaglioXml(dataXmlUrl);
						notifyMessage(Utils.SUCCESS, "ok");
					} 
					catch (Throwable t) {
						Logger.error(LOG_TAG,
								"Errore nel parsing dell'xml dei dettagli",
								t);
						notifyMessage(Utils.ERROR, "ok");
					}
				}
				private void notifyMessage(int pResult, String pMessage) {
							// obtainMessage ties the message to the handler, so sendMessage
							// delivers it to handleMessage on the main thread.
							Message msg = handler.obtainMessage();
							msg.arg1 = pResult;
							handler.sendMessage(msg);
						}
			});
			thread.start();
		}			
		else {
			Logger.debug(TAG, "Non c'e' connessione....");
		}
	}
	
	
	private void setupLayout() {
		// Everything comes from the parser's last result. Sections are only ever made visible
		// here, so a section whose field is empty keeps whatever visibility the layout gives it.
		Logger.debug(TAG, "dettaglio item--->"+xmlParser.getUtilitaDettaglioItem());
		
		if (parsingOk) {
			
			showNoData(false);
			
			dettaglioItem = xmlParser.getUtilitaDettaglioItem(); 
			nameView = (TextView) fragmentView
			.findViewById(R.id.dettaglioUtilitaNomeId);
	
			nameView.setText(dettaglioItem.getName());			
	
			indirizzoContainer = (LinearLayout) fragmentView
			.findViewById(R.id.dettaglioUtilitaIndirizzoContainer);		
			
			// The address is shown only when it is non-null and not blank after trimming.
			if(dettaglioItem.getIndirizzo()!=null && !dettaglioItem.getIndirizzo().trim().equals("")){		
				indirizzoView = (TextView) fragmentView
				.findViewById(R.id.dettaglioUtilitaIndirizzoId);
				
				indirizzoView.setText(dettaglioItem.getIndirizzo());
				
				indirizzoContainer.setVisibility(View.VISIBLE);
			} 
			
			telefonoContainer = (LinearLayout) fragmentView
			.findViewById(R.id.dettaglioUtilitaTelefonoContainer);
			
			buttonTel = (Button) fragmentView.findViewById(R.id.dettaglioUtilitaButtonTelefona);
			
			
			// Unlike the address check, this one trims without a null test, so it relies on
			// getTelefono returning a string.
			if(!"".equals(dettaglioItem.getTelefono().trim())) {
				
				telefonoView = (TextView) fragmentView
				.findViewById(R.id.dettaglioUtilitaTelefonoId);
				
				telefonoView.setText(dettaglioItem.getTelefono());
				
				telefonoContainer.setVisibility(View.VISIBLE);
				             
	            
	            buttonTel.setVisibility(View.VISIBLE);
	            
	            // ACTION_DIAL opens the dialer with the trimmed number filled in and leaves
	            // placing the call to the user.
	            buttonTel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String telNumber = dettaglioItem.getTelefono().trim();
						 Intent i = new Intent(Intent.ACTION_DIAL);
			                i.setData(Uri.parse("tel:" + telNumber));
			               startActivity(i);
					}
				});	
			}
			
			mailContainer = (LinearLayout) fragmentView
			.findViewById(R.id.dettaglioUtilitaMailContainer);
			
			buttonMail = (Button) fragmentView.findViewById(R.id.dettaglioUtilitaButtonMail);
			
			// Same reliance on a non-null value as the phone check, here on getEmail.
			if(!"".equals(dettaglioItem.getEmail().trim()) ) {
				
				mailView = (TextView) fragmentView
				.findViewById(R.id.dettaglioUtilitaMailId);
				
				mailView.setText(dettaglioItem.getEmail());
				
				mailContainer.setVisibility(View.VISIBLE);
				
				buttonMail.setVisibility(View.VISIBLE);
				
				buttonMail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final String recepientEmail = dettaglioItem.getEmail();
	                    final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);  
	                    
	                    // ACTION_SENDTO with a mailto URI limits the choice to apps that handle
	                    // email, shown in a chooser with the given title.
	                    emailIntent.setData(Uri.parse("mailto:"+recepientEmail));
	                    
	                    startActivity(Intent.createChooser(emailIntent, "Manda email"));		
					}
				});
			}
			
			// The map button appears only when both coordinates are non-null and non-blank.
			if(dettaglioItem.getLatitudine()!=null && !dettaglioItem.getLatitudine().trim().equals("") && dettaglioItem.getLongitudine()!=null && !dettaglioItem.getLongitudine().trim().equals("")){
				
				visualizzaMappaButton = (Button) fragmentView
				.findViewById(R.id.dettaglioUtilitaButtonMappa);
				
				visualizzaMappaButton.setVisibility(View.VISIBLE);

				visualizzaMappaButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dettaglioItem != null) {
							
							// GeoPoint takes integer millionths of a degree. The same two
							// converted values become the map center in MapSession and the
							// position of the single overlay item, which carries the name as title
							// and the address as snippet.
							int lat6 = Utils.getCoordinateValue6(dettaglioItem.getLatitudine());
							int lon6 = Utils.getCoordinateValue6(dettaglioItem.getLongitudine());
							
							MapSession mapSession = MapSession.getInstance();
							
							mapSession.setMapCenterLat6(lat6);
							mapSession.setMapCenterLon6(lon6);
							OverlayItem item = new
										OverlayItem(new GeoPoint(lat6, lon6),
											dettaglioItem.getName(),																																						
											dettaglioItem.getIndirizzo()	    												
										);
							// The overlay's selection callback is left empty; SHOW_MAP_ACTION is
							// then sent to the flow listener.
							mapSession.setOverlayItem(item,
										new DefaultItemizedOverlay.MapItemSelectionListener() {
											
											public void onItemSelection(
														OverlayItem pItem) {
											}
								});							
							notifyAction(FlowManager.SHOW_MAP_ACTION);
						}

					}
							
				});


			}
			
			descriptionContainer = (LinearLayout) fragmentView.findViewById(R.id.dettaglioUtilitaDescriptionContainer);
			
			if(!Utils.isEmptyString(dettaglioItem.getDescrizione())) {
				descriptionWebView = (WebView) fragmentView
				.findViewById(R.id.webViewDescription);
				
				// Scrolling to the top before loading keeps a reused web view from opening at an
				// old offset.
				descriptionWebView.scrollTo(0, 0);
				// A null base URL loads the generated HTML as data, with UTF-8 declared for its
				// text.
				descriptionWebView.loadDataWithBaseURL(null, getHTMLToRender(dettaglioItem), "text/html", "UTF-8", null);
				
				descriptionContainer.setVisibility(View.VISIBLE);
			}
			
			
			} 
			
			else {
				// Reached when the last load failed or has not completed; only the no-data group
				// is shown and the detail views are untouched.
				showNoData(true);
			}
			
			
		}
		
		/**
		 * Builds the page from the dettaglioItem field: the trimmed description, or nothing if it
		 * is null, then a link when getUrlLink is not empty. For a description of ' Orari ' and a
		 * link U, the result is html and body tags around Orari, followed by three line breaks and
		 * an anchor whose target and text are both U.
		 */
		protected String getHTMLToRender(UtilitaDettaglioItem utilitaDettaglioItem) {
			String description = dettaglioItem.getDescrizione() != null?dettaglioItem.getDescrizione().trim() : "";
			String urlLink = dettaglioItem.getUrlLink();
			String html_open = "<html><body>";
			String html_close = "</body></html>";
			String dettaglioLink = "";
			
			if(!Utils.isEmptyString(urlLink)){
				dettaglioLink = "<br/><br/><br/><a href=\""+urlLink+"\">"+urlLink+"</a>" ;				
			}
			
			String dataToWebView = html_open + description + dettaglioLink + html_close;
			
			return dataToWebView;
			
		}
		private class UtilitaDataHandler extends Handler{
	    	
	        public void handleMessage(Message msg) {
	        	
	        	Logger.debug(TAG, "message intercepted");
	        	progressDialog.dismiss();
	        	
	        	// arg1 == 1 means the details were parsed successfully
	        	if (msg.arg1 == Utils.SUCCESS) {
	        		// parsingOk is set before the visibility check, so it records the success even
	        		// when the layout is not built yet.
	        		parsingOk = true;
	        		 
	        		if (isVisible()) {
	        			setupLayout();
	        		}

	        	} 
	        	else {
	        		Context ctx = getActivity();
	        		
	        		// The toast needs an attached activity and a visible fragment; the no-data
	        		// group is shown either way.
	        		if (ctx!=null && isVisible()) {
	        			Utils.showToastShort(ctx, ctx.getString(R.string.error_laoding_items));
	        		}
	        		
	        		showNoData(true);
	        		

	        	}
	        }
	    }  

		private void manageItemSelected() {
			
			
			
		}
		/**
		 * Toggles only the no-data group bound in onCreateView.
		 */
		private void showNoData(boolean showNoDataInfo){
			 if (showNoDataInfo) {
					noDataViewGroup.setVisibility(View.VISIBLE);
				} else {
					noDataViewGroup.setVisibility(View.GONE);
				}		
		 }
		 

			
	  //listener

		public void setListener (FlowManager.UIActionListener listener) {
			itemSelectionListener = listener;
		}
		
		/**
		 * Sends the action to the listener from setListener; with none set, the action is dropped
		 * and logged as an error.
		 */
		protected void notifyAction(String actionName) {
			
			if (itemSelectionListener != null) {
				itemSelectionListener.notifyUIAction(actionName);
			}
			else {
				Logger.error(LOG_TAG, "Nessun listener impostato");
			}
		}
}
