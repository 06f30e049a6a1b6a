/*
 * Shows the detail page of a single place (a stop on a route): the title, the expected visit time,
 * an HTML description, a horizontal strip of images and, when coordinates exist, a bar with the
 * distance and a map button. Each onResume starts a background parse of the URL stored in
 * CiceromaSession. The result goes back through LuogoDataHandler, which either fills the views
 * through setupLayout or shows the no-data panel. The image strip's scroll position is saved to
 * CiceromaSession on pause and restored after each successful load, so it survives the view being
 * rebuilt.
 */
package it.matrix.comunediroma.ui.ciceroma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import it.matrix.comunediroma.MainActivity;
import it.matrix.comunediroma.R;
import it.matrix.comunediroma.adapter.DettaglioLuogoAdapter;
import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.geolocalization.PositionManager;
import it.matrix.comunediroma.reader.DettaglioLuogoItem;
import it.matrix.comunediroma.reader.parser.DettaglioLuogoXmlParser;
import it.matrix.comunediroma.session.CiceromaSession;
import it.matrix.comunediroma.ui.mapfragment.overlay.DefaultItemizedOverlay;
import it.matrix.comunediroma.ui.mapfragment.session.MapSession;
import it.matrix.comunediroma.utility.HorizontalListView;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;


public class DettaglioLuogoFragment extends Fragment implements FlowManager.UIPage, HorizontalListView.HorizontalScrollListener
{
	
	private static final String TAG = DettaglioLuogoFragment.class.getSimpleName();

	private View mapBar;
	
	protected String dataXmlUrl;
	
	private MainActivity mainActivity;
	
	private DettaglioLuogoXmlParser xmlParser;
	
	private HorizontalListView listView;
	
	/**
	 * Cleared when a download starts and set only by the handler after a successful parse.
	 */
	private boolean parsingOk;
	
	/**
	 * Scroller offset of the image strip. It is written to the session in onPause and read back in
	 * setupLayout.
	 */
	private int lastScrollPosition=0;
	
	private DettaglioLuogoAdapter mAdapter;
	
	private TextView txtTitolo;
	
	private TextView txtTempoPrevisto;
	
	private TextView txtContenuto;
	
	private  ProgressDialog progressDialog;
	
	private DettaglioLuogoItem dettaglioLuogoItem;
	
	private TextView txtDistance;
	
	private Button showMapButton;
	
	private ViewGroup layout;
	
	private View bordoImagesSotto;
	
	private View bordoImagesSopra;
	
	/**
	 * Created in onActivityCreated on the UI thread, so its messages, and the view updates they
	 * trigger, are handled there.
	 */
	private LuogoDataHandler dataHandler;
	
	private ViewGroup noDataViewGroup;
	
	private Button btnReload;
	
	/**
	 * Read once per view creation. A session URL changed later takes effect only after the view is
	 * recreated.
	 */
	private String urlXml;
	
	private FlowManager.UIActionListener  itemSelectionListener;
	
    private View rightButton;
	
	private View leftButton;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mainActivity = (MainActivity)activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		xmlParser = new  DettaglioLuogoXmlParser(mainActivity);
		dataHandler  = new LuogoDataHandler();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		layout =(ViewGroup) inflater.inflate(R.layout.dettaglio_luogo_fragment_layout, null);
		listView = (HorizontalListView)layout.findViewById(R.id.horizontalListView);
		mapBar = layout.findViewById(R.id.mappabar);
		txtDistance = (TextView)layout.findViewById(R.id.distanceViewer);
		showMapButton = (Button)layout.findViewById(R.id.shomMapButton);
		
		txtTitolo = (TextView)layout.findViewById(R.id.dettaglio_luogo_titolo);
		txtTempoPrevisto = (TextView)layout.findViewById(R.id.dettaglio_luogo_tempo);
		txtContenuto = (TextView)layout.findViewById(R.id.dettaglio_luogo_contenuto);
	
		bordoImagesSotto = layout.findViewById(R.id.view_barra_sotto);
		bordoImagesSopra = layout.findViewById(R.id.view_barra_sopra);
		
		noDataViewGroup = (ViewGroup) layout.findViewById(R.id.no_data_viewgroup);
		btnReload = (Button) layout.findViewById(R.id.reload);
		btnReload.setOnClickListener(new View.OnClickListener()
		{ 
				@Override
				public void onClick(View v)
				{
					startThread();
				}
			});
		
		// Captured here, before onResume, so the first startThread call already has the URL to
		// parse.
		urlXml = CiceromaSession.getInstance().getCiceromaDettaglioTappaUrl();
		
		rightButton = layout.findViewById(R.id.rightButton);
	    leftButton = layout.findViewById(R.id.leftButton);
	 
	    // The list calls notifyScrollEnable to toggle the left and right arrow buttons.
	    listView.setScrollListener(this);
		return  layout;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		startThread();
	}
	
	@Override
	public void onDestroyView()
	{
		Logger.verbose(TAG, "onDestroyView()");
		super.onDestroyView();
		// Dismissed here so the dialog does not outlive the views it covers.
		if(progressDialog!=null)
			progressDialog.dismiss();
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Stored in the session instead of only in the field, because the fragment's views can be
		// rebuilt before the next load.
		lastScrollPosition = listView.getScrollerPos();
		CiceromaSession.getInstance().setPosizioneScrollImmagini(lastScrollPosition);
	}
		
	/**
	 * Downloads only when online; otherwise the no-data panel with its reload button is shown.
	 * Each call closes the earlier progress dialog, opens a new one and replaces the stored
	 * reference.
	 */
	protected void startThread()
	{
		if(mainActivity.isOnline())
		{
			parsingOk = false;
			if(progressDialog != null)
				progressDialog.dismiss();
			progressDialog = ProgressDialog.show(mainActivity, "", "Caricamento in corso ...", true);
			// The parse runs off the UI thread. Its outcome reaches the UI only as a message to
			// dataHandler.
			Thread thread = new Thread(new Runnable()
			{	
				@Override
				public void run()
				{
					try
					{
						xmlParser.parseDettaglioLuogoXml(urlXml);
						notifyMessage(Utils.SUCCESS,"ok");
					}
					catch (Throwable e)
					{
						// Any Throwable from the parse, including Errors, is reported as ERROR and
						// ends in the no-data panel.
						notifyMessage(Utils.ERROR,"ok");
					}
				}
				private void notifyMessage(int esito,String text)
				{
					Message msg = dataHandler.obtainMessage();
					msg.arg1 = esito;
					dataHandler.sendMessage(msg);
				}});
			thread.start();
		}
		else
		{
			Logger.debug(TAG, "Non c'e' connessione....");
			showNoData();
		}
	}
	
	private void showNoData()
	{
		bordoImagesSopra.setVisibility(View.GONE);
		bordoImagesSotto.setVisibility(View.GONE);
		mapBar.setVisibility(View.GONE);
		noDataViewGroup.setVisibility(View.VISIBLE);
	} 
	
	public void setupLayout()
	{
		showData();
		// Valid only after a successful parse, which is why only the handler's success branch
		// calls this method.
		dettaglioLuogoItem = xmlParser.getDettaglioLuogoItem();
		mAdapter = new DettaglioLuogoAdapter(mainActivity, dettaglioLuogoItem.getImageList());
		listView.setAdapter(mAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id)
			{
				// The position from the click indexes the same image list that was given to the
				// adapter, so the two must stay in step.
				loadImage(dettaglioLuogoItem.getImageList().get(pos).getImgLarge());
			}

			
		});
		
		txtTitolo.setText(dettaglioLuogoItem.getTitle());
		txtTempoPrevisto.setText("Durata della visita circa "+dettaglioLuogoItem.getTempo());
		// The trailing breaks add empty space below the description text.
		txtContenuto.setText(Html.fromHtml(dettaglioLuogoItem.getDescription()+"<br><br><br><br>"));
		
		checkMapVisibility();
		
		// Uses the value saved by the last onPause, so after a reload the strip returns to where
		// the user left it.
		lastScrollPosition = CiceromaSession.getInstance().getPosizioneScrollImmagini();
		
		// Posted rather than run at once, so the scroll is queued behind the adapter change above
		// instead of acting on a list with no items yet.
		listView.post(new Runnable() 
		{
	        public void run()
	        {
	            listView.scrollTo(lastScrollPosition);
	        }
	    });
	}


	private void showData()
	{
		bordoImagesSopra.setVisibility(View.VISIBLE);
		bordoImagesSotto.setVisibility(View.VISIBLE);
		noDataViewGroup.setVisibility(View.GONE);
		mapBar.setVisibility(View.VISIBLE);
	}


	private void checkMapVisibility()
	{
		// Both coordinates must be non-empty strings. They are then parsed with
		// Double.parseDouble, which throws NumberFormatException on non-numeric text.
		if(!Utils.isEmptyString(dettaglioLuogoItem.getLat()) 
			   && 
		   !Utils.isEmptyString(dettaglioLuogoItem.getLon()))
		{
			
			Float distance = PositionManager.getInstance().getDistanceFromUserPosition(Double.parseDouble(dettaglioLuogoItem.getLat()),
																					    Double.parseDouble(dettaglioLuogoItem.getLon()));
			// With no user position, the distance label is blanked but the map button still works.
			if(distance!=null)
				txtDistance.setText(Utils.renderDistance(distance) );
			else
				txtDistance.setText("");
			mapBar.setVisibility(View.VISIBLE);
			setMapButtonListener();
		}
		else
		{
			// INVISIBLE keeps the bar's space in the layout, unlike the GONE used by showNoData.
			mapBar.setVisibility(View.INVISIBLE);
		}
	}
	
	
	private void setMapButtonListener()
	{
		showMapButton.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if(dettaglioLuogoItem!=null)
				{
					// GeoPoint takes integer microdegrees, so each coordinate string becomes an E6
					// value, e.g. 41.9 becomes 41900000.
					int lat6 = Utils.getCoordinateValue6(dettaglioLuogoItem.getLat());
					int lon6 = Utils.getCoordinateValue6(dettaglioLuogoItem.getLon());
					MapSession mapSession =MapSession.getInstance(); 
					mapSession.setMapCenterLat6(lat6);
					mapSession.setMapCenterLon6(lon6);
					
					OverlayItem overlayItem = new OverlayItem(new GeoPoint(lat6,lon6), dettaglioLuogoItem.getTitle(), "");
					// The pin's selection callback does nothing, so tapping the pin on the map
					// triggers no action.
					mapSession.setOverlayItem(overlayItem, new DefaultItemizedOverlay.MapItemSelectionListener() 
					{
						public void onItemSelection(OverlayItem item)
						{
							// Da definire un listener per la gestione del click
						}
					});
				}
				// Sent even when no item is loaded; the map then opens with whatever MapSession
				// already holds.
				notifyAction(FlowManager.SHOW_MAP_ACTION);
			}
			
		});
		
		
	}

	
	
	protected void loadImage(String imgLarge)
	{
		Intent intent = new Intent(mainActivity,DettaglioLuogoActivity.class);
		intent.putExtra("image.url", imgLarge);
		startActivity(intent);
	}

	
	@Override
	public void setListener(FlowManager.UIActionListener listener)
	{
		itemSelectionListener = listener;
	}
	
	/**
	 * With no listener set, the action is only logged as an error and nothing navigates.
	 */
	protected void notifyAction(String action)
	{
		if(itemSelectionListener!=null)
		{
			itemSelectionListener.notifyUIAction(action);
		}
		else
		Logger.error(TAG,"Nessun listener impostato");
	}
	
	
	@Override
	public void notifyScrollEnable(boolean rightScrollEnable,
			boolean leftScrollEnable)
	{
		// INVISIBLE rather than GONE keeps the arrows' space, so the strip does not shift when an
		// arrow toggles.
		if(rightButton!=null)
			rightButton.setVisibility(rightScrollEnable?View.VISIBLE:View.INVISIBLE);
		if(leftButton!=null)	
			leftButton.setVisibility(leftScrollEnable?View.VISIBLE:View.INVISIBLE);
	}
	private class LuogoDataHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			Logger.debug(TAG, "message intercepted");
			// The dialog is dismissed on both outcomes. The message is handled on the UI thread,
			// so this cannot race with startThread.
			progressDialog.dismiss();
			if(msg.arg1==Utils.SUCCESS)
			{
				parsingOk = true;
				// If the fragment is not visible when the parse ends, the result stays in the
				// parser and the views are left as they are.
				if(isVisible())
					setupLayout();
			}
			else
			{
				showNoData();
				Context ctx = getActivity();
				// getActivity is null once the fragment is detached, so the toast is skipped then.
				if(ctx!=null && isVisible() )
					Utils.showToastShort(ctx, ctx.getString(R.string.error_laoding_items));
			}
		}
	}
}
