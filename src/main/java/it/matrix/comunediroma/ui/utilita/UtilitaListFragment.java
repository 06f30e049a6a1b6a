/*
 * Lists the utility points of one category, loaded from the URL held in UtilitaSession, sorted by
 * distance from the user and shown in pages of PAGE_SIZE with a load-more footer. On resume it
 * either builds the request URL, adding the user's coordinates when known, and starts the loading
 * thread, or reuses the data already held by sending itemListHandler a success message. The
 * runnable from getDataProcessRunnable fills each item's distance and sorts the list. setupLayout
 * builds the map pins, scrolls back to the saved row and clears the session's load flag.
 * UtilitaSession carries state across screens: the selected index sets the size of the first page,
 * and a GPS change resets it and forces a reload.
 */
package it.matrix.comunediroma.ui.utilita;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.adapter.UtilitaListaPerCategoriaAdapter;
import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.geolocalization.PositionManager;
import it.matrix.comunediroma.reader.UtilitaItem;
import it.matrix.comunediroma.reader.parser.UtilitaXmlParser;
import it.matrix.comunediroma.session.UtilitaSession;
import it.matrix.comunediroma.ui.mapfragment.overlay.DefaultItemizedOverlay;
import it.matrix.comunediroma.ui.mapfragment.overlay.UtilitaOverlayItem;
import it.matrix.comunediroma.ui.mapfragment.session.MapMultiPinSession;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class  UtilitaListFragment extends UtilitaBaseFragment implements PositionManager.GpsEnablingStatusListener {

	/**
	 * Items per page. The adapter starts with whole pages, and each load-more press adds up to
	 * this many.
	 */
	private static final int PAGE_SIZE = 50;

	private String dataXmlUrl;
	
	private LinearLayout fasciaAltaView;
	
	private ImageView switchToMappaView;
	
	private Button btnMore;
	
	/** serve per capire se rimuovere il footer alla fine della paginazione*/
	private boolean footerViewToRemove;
	
	public UtilitaListFragment() {
		// Read at construction so getDataXmlUrl has a value early; loadUtilitaList reads it again
		// before every load.
		dataXmlUrl = UtilitaSession.getInstance().getCategoryDetailListUrl();
	}
	
	protected BaseAdapter getItemAdapter(Context context, List<UtilitaItem> itemList) {
		int index = UtilitaSession.getInstance().getSelectedItemIndex(); 
		// Rounds the saved selection up to whole pages so the selected row is in the first batch:
		// index 73 gives (73/50+1)*50 = 100 items, and index 0 gives 50.
		int pos = ((index / PAGE_SIZE) + 1) * PAGE_SIZE;
		return new UtilitaListaPerCategoriaAdapter(context, getResizedList(0, pos, itemList));
	}

	protected UtilitaXmlParser getItemParser() {
		return new UtilitaXmlParser(getActivity());
	}

	@Override
	protected String getDataXmlUrl() {
		return dataXmlUrl;
	}

	@Override
	protected Handler getDataHandler() {
		return new UtilitaDataHandler();
	}

	@Override
	protected int getLayoutXmlId() {
		return R.layout.utilita_lista_per_categoria;
	}
	
	/**
	 * Inflates the load-more row and wires its button to BtnMoreClickListener; the returned view
	 * is not added to the list here.
	 */
	protected View getListFooterView(){
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		LinearLayout loadMoreView = (LinearLayout)inflater.inflate(R.layout.utilita_loadmore, null, false);
		btnMore = (Button) loadMoreView.findViewById(R.id.buttonLoadMore);
		btnMore.setOnClickListener(new BtnMoreClickListener());
		return loadMoreView;  
	}
	
	@Override
	protected Runnable getDataProcessRunnable() {
		return new Runnable(){

			public void run() {
				// Distances are worked out only when the session asks for a fresh load; otherwise
				// dataList keeps its previous order.
				if(UtilitaSession.getInstance().isLoadItemList()) {
					boolean isListToCompare = false;
					for(UtilitaItem currentItem : dataList){
						Location loc = new Location(Utils.ROMA_CAPITALE_PROVIDER);
						Double lat = null;
						Double lon = null;
						try{
							lat = Double.parseDouble(currentItem.getLatitudine());
							lon = Double.parseDouble(currentItem.getLongitudine());
						}catch(Exception ex){
							Logger.error(TAG,"Errore durante il parsing della posizione per "+currentItem.getName(), ex);
						}
						if(lat != null && lon != null){
							loc.setLatitude(lat);
							loc.setLongitude(lon);
						
							Float distanza = PositionManager.getInstance().getDistanceFromUserPosition(loc);
							currentItem.setDistanza(distanza);
							
							// Remembers whether any item got a non-null distance; only then is
							// sorting worth doing.
							if(distanza != null && !isListToCompare){
								isListToCompare	= true;
							}
						}						
					}
					
					// Collections.sort is stable, so items with equal or unknown distances keep
					// their order from the feed.
					if(isListToCompare)
						Collections.sort(dataList, new DistanceComparator());
				}		
			}			
		};
	}
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers for GPS enable/disable changes, which are handled by onGpsEnableStatusChange.
		PositionManager.getInstance().addGpsStatusListeners(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = super.onCreateView(inflater, container, savedInstanceState);
		
		listView = (ListView) fragmentView.findViewById(R.id.listRssItem);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// position can index dataList directly because the adapter holds a prefix of
				// dataList in the same order.
				UtilitaItem item = dataList.get(position);
				manageItemSelection(position, item.getUrl());
			}

		});
		
		fasciaAltaView = (LinearLayout) fragmentView.findViewById(R.id.utiltaFasciaAltaId);
		switchToMappaView = (ImageView) fasciaAltaView.findViewById(R.id.utilitaSwitchListViewId);
		
		return fragmentView;
	}

	/**
	 * Saves the detail URL and the row index before asking the flow to open the detail;
	 * getItemAdapter and setupLayout read that index back to page and scroll to the same row.
	 */
	private void manageItemSelection(int position, String url){
		// Passaggio all'interfaccia di dettaglio
		UtilitaSession.getInstance().setUtilitaDetailUrl(url);
		UtilitaSession.getInstance().setSelectedItemIndex(position);
		notifyAction(FlowManager.SELECT_ITEM_ACTION);
	}
	
	@Override
	public void onResume() {
		Logger.debug(this.getClass().getName(), "on resume...");
		super.onResume();
		
		TextView tv = (TextView) fasciaAltaView.findViewById(R.id.utilitaNomeCategoriaId);
		tv.setText(UtilitaSession.getInstance().getCategoryName());
		
		// setta l'adapter sulla lista solo se non e' stato istanziato o dopo 
		// un cambiamento di geolocalizzazione
		if(UtilitaSession.getInstance().isLoadItemList()){
			loadUtilitaList();
		} else {
			// Any earlier dialog is dismissed first so only one is showing. itemListHandler then
			// gets a SUCCESS message directly, so no new request is made and the data already held
			// is reused.
			if (progressDialog != null){
				progressDialog.dismiss();
			}
			progressDialog = ProgressDialog.show(mainActivity, "", getString(R.string.loading), true);
			Message msg = itemListHandler.obtainMessage();
			msg.arg1 = Utils.SUCCESS;
			itemListHandler.sendMessage(msg);
		}	
	}
	
	
	private void loadUtilitaList(){
		// Reset to the bare category URL because startLoadingItemsOnLocation appends coordinates
		// to dataXmlUrl; without this, each reload would add another &lat=…&lng=… to the URL.
		dataXmlUrl = UtilitaSession.getInstance().getCategoryDetailListUrl();

		Location location = null;
		// With no known position, an alert is shown the first time and loading starts only when OK
		// is pressed. The flag is cleared at once, so later loads start directly. In both cases
		// the URL carries no coordinates, because tempLoc is null.
		if((location = PositionManager.getInstance().getUserLocation(getActivity())) == null){
			
			// serve per l'utilizzo con l'inner class
			final Location tempLoc = location;
			
			if(PositionManager.isShowDefaultLocationMessage() ){
				Utils.showAlert(getActivity(), getString(R.string.utilita_warning_no_position_titolo), getString(R.string.utilita_warning_no_position_message), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startLoadingItemsOnLocation(tempLoc);
					}
					
				});
				// Dopo il primo accesso non visualizzo piu il messaggio
				PositionManager.setShowDefaultLocationMessage(false);
			} else{
				startLoadingItemsOnLocation(location);
			}
			
		}else{
			startLoadingItemsOnLocation(location);
		}
	}
	
	
	
	/**
	 * Builds, for example, base + "&lat=41.9&lng=12.5". The '&' means the base URL is expected to
	 * already have a query string. The result becomes dataXmlUrl, which getDataXmlUrl returns,
	 * before the thread starts.
	 */
	private void startLoadingItemsOnLocation(Location location){
		StringBuilder sb = new StringBuilder();
		sb.append(getDataXmlUrl());
		if(location != null) {
			sb.append("&lat=");
			sb.append(location.getLatitude()).append("&lng=").append(location.getLongitude());
		}
		Logger.debug(this.getClass().getName(), "url ricostruita--> "+sb.toString());
		dataXmlUrl = sb.toString();
		startThread();
	}
	
	@Override
	public void onDestroyView() {
		// Drops the view references so the fragment keeps no views of the destroyed hierarchy;
		// onCreateView and getListFooterView set them again.
		super.onDestroyView();
		fasciaAltaView = null;
		listView = null;
		switchToMappaView = null;
		btnMore = null;
	}
	
	/**
	 * Makes the next onResume reload with the new position and start again from the first row,
	 * since the distance order will change.
	 */
	public void onGpsEnableStatusChange() {
		UtilitaSession.getInstance().setLoadItemList(true);
		// riporto l'elemento in prima posizione
		UtilitaSession.getInstance().setSelectedItemIndex(0);
	}
	
	/**
	 * Map pins are made only for items with non-blank latitude and longitude, and the map switch
	 * icon is shown only if there is at least one pin.
	 */
	protected void setupLayout() {
		final List<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();
		
		if(dataList != null){
			Logger.debug(TAG, "Caricati "+dataList.size()+" elementi da visualizzare");
			for(UtilitaItem currentItem : dataList){
				// Creo gli oogetti da visualizzare sulla mappa
				if(!Utils.isEmptyString(currentItem.getLatitudine()) && !Utils.isEmptyString(currentItem.getLongitudine())){
					UtilitaOverlayItem elemento = new UtilitaOverlayItem(new GeoPoint(Utils.getCoordinateValue6(currentItem.getLatitudine()), Utils.getCoordinateValue6(currentItem.getLongitudine())),
							currentItem.getName(),currentItem.getIndirizzo(),currentItem.getUrl());
					overlayItemList.add(elemento);
				}				
			}
		}
		
		if(!overlayItemList.isEmpty()){
			switchToMappaView.setVisibility(View.VISIBLE);
			switchToMappaView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Hands the pins to the shared map session, zoomed to fit all of them; the
					// selection listener does nothing on tap.
					MapMultiPinSession mapSession = MapMultiPinSession.getInstance();
					mapSession.setZoomOnAllData(true);
					mapSession.setMapItemList(overlayItemList);
					mapSession.setMapItemSelectionListener(new DefaultItemizedOverlay.MapItemSelectionListener() {
						
						public void onItemSelection(OverlayItem item) {
						}
					});
				
					notifyAction(FlowManager.SHOW_MAP_ACTION);
				}
			});
		}else{
			switchToMappaView.setVisibility(View.GONE);
		}
		
		// Restores the scroll position and updates the footer. It then clears the load flag so the
		// next onResume reuses this data instead of fetching again.
		listView.setSelection(UtilitaSession.getInstance().getSelectedItemIndex());
		managePagination();
		UtilitaSession.getInstance().setLoadItemList(false);
	}
    
    
    /**
     * Copies up to limit items starting at initial. When that runs past the end, limit shrinks to
     * what is left and footerViewToRemove is set: with 120 items, initial 100 and limit 50, items
     * 100 to 119 are copied. A null list comes back as null.
     */
    private List<UtilitaItem> getResizedList(int initial, int limit, List<UtilitaItem> list) {
    	List<UtilitaItem> listaDuplicata = new ArrayList<UtilitaItem>();
    	if(list != null){
    		if((limit+initial) > list.size()){
    			footerViewToRemove = true;
    			limit = list.size()-initial;
    		}
    		for(int index = initial; index < (limit+initial); index++){
    			listaDuplicata.add(list.get(index));
    		}
    	}else{
    		listaDuplicata = list;
    	}
		return listaDuplicata;
	}

    
    private class BtnMoreClickListener implements View.OnClickListener {

    	public void onClick(View v) {
    		// The adapter's count is where the next page starts in dataList. The footer is hidden
    		// while the page is appended, and managePagination shows it again if items remain.
    		int initialIndex = dataAdapter.getCount();
    		footerView.setVisibility(View.GONE);
    		((UtilitaListaPerCategoriaAdapter)dataAdapter).addItemsForPagination(getResizedList(initialIndex, PAGE_SIZE, dataList));
    		dataAdapter.notifyDataSetChanged();

    		managePagination();
    	}
    }
    
    /**
     * Permette di capire se rendere visibile o meno la vista di fine lista
     */
    private void managePagination() {
    	// There is more to load while the adapter holds fewer rows than dataList. Once all rows
    	// are shown, the footer is hidden and, if getResizedList reached the end of the list,
    	// removed from the ListView.
    	if(isMoreToload()){
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
			if(footerViewToRemove) {
				listView.removeFooterView(footerView);
			}
		}
    }
    
    protected boolean isMoreToload(){
		return dataAdapter.getCount() < dataList.size();
	}
    
    private class DistanceComparator implements Comparator<UtilitaItem>{

		/**
		 * Ascending distance; the items with unknown distance come after the others.
		 */
		public int compare(UtilitaItem item1, UtilitaItem item2) {
			// Stays 0 when both distances are null or equal.
			int result = 0;
			if(item1.getDistanza() != null && item2.getDistanza() != null){
				if(item1.getDistanza()> item2.getDistanza())
					result = 1;
				else if(item1.getDistanza()< item2.getDistanza())
					result = -1;
			} else if(item1.getDistanza() != null)
				result = -1;
			else if(item2.getDistanza() != null)
				result = 1;
			return result;
		}
    	
    }
}
