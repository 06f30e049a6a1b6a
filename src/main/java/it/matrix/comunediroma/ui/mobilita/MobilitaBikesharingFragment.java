/*
 * Lists bike-sharing stations, nearest to the user first, and offers a switch to a map of all
 * stations. After a load, the processing Runnable computes each station's distance from the user
 * position and sorts the list. setupLayout then turns each station's coordinates into a GeoPoint
 * keyed by station name. If at least one point exists, the map switch is shown, and a click fills
 * MapMultiPinSession with one pin per located station before asking the flow to show the map.
 */
package it.matrix.comunediroma.ui.mobilita;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.adapter.MobilitaBikesharingAdapter;
import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.geolocalization.PositionManager;
import it.matrix.comunediroma.reader.MobilitaBikesharingItem;
import it.matrix.comunediroma.reader.MobilitaItem;
import it.matrix.comunediroma.reader.parser.IMobilitaXmlParser;
import it.matrix.comunediroma.reader.parser.MobilitaBikesharingParser;
import it.matrix.comunediroma.ui.mapfragment.overlay.DefaultItemizedOverlay;
import it.matrix.comunediroma.ui.mapfragment.overlay.UtilitaOverlayItem;
import it.matrix.comunediroma.ui.mapfragment.session.MapMultiPinSession;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobilitaBikesharingFragment extends MobilitaBaseFragment {
	private static final String TAG = "MobilitaBikesharingFragment";
	
	private ImageView switchToMappa;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		
		// The switch view comes from this fragment's own layout; its visibility is decided later
		// in setupLayout.
		switchToMappa = (ImageView)fragmentView.findViewById(R.id.utilitaSwitchListViewId);
		
		return fragmentView;
	}

	@Override
	public void onResume() {
		// Only delegates, so the base class still starts a new download on each resume.
		super.onResume();
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		switchToMappa = null;
		
	}
	
	@Override
	protected void setupLayout() {
		Logger.debug(TAG, "setupLayout()");
		
		// Keyed by name: two stations with the same name keep only the later point, and at click
		// time both of them get a pin at that one point.
		final Map<String, GeoPoint> coordinateMap = new HashMap<String, GeoPoint>();
		//cicla l'elenco dei bike sharing e crea tutti i geopoint
		for(MobilitaItem item : dataList) {
			// Assumes the parser yields only MobilitaBikesharingItem objects; any other item type
			// throws ClassCastException here.
			MobilitaBikesharingItem bikeItem = (MobilitaBikesharingItem)item;
		
			// A station with an empty latitude or longitude gets no point, so it appears in the
			// list but never on the map.
			if(Utils.isEmptyString(bikeItem.getLatitudine()) || Utils.isEmptyString(bikeItem.getLongitudine()))
				continue;
			
			try {
				GeoPoint gp = new GeoPoint(Utils.getCoordinateValue6(bikeItem.getLatitudine()), Utils.getCoordinateValue6(bikeItem.getLongitudine()));
				coordinateMap.put(bikeItem.getName(), gp);
			} catch (Exception e) {
				Logger.error(TAG, "Errore nella creazione del Geopoint per l'item-->" + item, e);
			}
		}
		
		// The switch shows only when at least one station has a point; with none it is hidden, so
		// the map is never opened empty from here.
		if(!coordinateMap.isEmpty()) {
			
			switchToMappa.setVisibility(View.VISIBLE);
			switchToMappa.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					MapMultiPinSession mapSession = MapMultiPinSession.getInstance();
					// Tells the map to fit every pin instead of using a stored centre and zoom.
					mapSession.setZoomOnAllData(true);
					// A new list is built on each click, so it reflects dataList after sorting.
					List<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();   
					for(MobilitaItem item : dataList) {

						
						GeoPoint currPoint = coordinateMap.get(item.getName());
						// Stations without a point get no pin.
						if (currPoint == null)
							continue;
						UtilitaOverlayItem currentItem = new UtilitaOverlayItem(
								currPoint, item.getName(), getBiciDisponibiliLabel(item), "");
						overlayItemList.add(currentItem);
						
					}
					mapSession.setMapItemList(overlayItemList);
					// Selecting a pin on the map does nothing.
					mapSession.setMapItemSelectionListener(new DefaultItemizedOverlay.MapItemSelectionListener() {
						
						@Override
						public void onItemSelection(OverlayItem item) {
							
						}
					});
					
					// The session is filled before notifying, so the map screen finds the pins
					// when it handles the action.
					notifyAction(FlowManager.SHOW_MAP_ACTION);
				}
			});
		} else {
			switchToMappa.setVisibility(View.GONE);
		}
		
	}
	
	private String getBiciDisponibiliLabel(MobilitaItem item) {
		// For 3 bikes available out of 10, the label reads "( 3 su 10 )".
		StringBuilder sb = new StringBuilder("( ");
		sb.append(((MobilitaBikesharingItem)item).getBiciDisponibili()).append(" su ")
		.append(((MobilitaBikesharingItem)item).getBiciTotali()).append(" )");
		return sb.toString();
	}
	
	@Override
	protected BaseAdapter getDataAdapter(Context context, List<MobilitaItem> dataList) {
		 return new MobilitaBikesharingAdapter(dataList, getActivity());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mobilita_bikesharing;
	}

	protected String getDataXmlUrl() {
		return mainActivity.getString(R.string.mobilita_bikesharing_url);
	}

	@Override
	protected IMobilitaXmlParser getParser() {
		return new MobilitaBikesharingParser(getActivity());
	}
	
	protected Runnable getDataProcessRunnable() {
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				//calcolo distanza
				for(MobilitaItem mobilitaItem : dataList) {
					
					MobilitaBikesharingItem item = (MobilitaBikesharingItem)mobilitaItem;
					
					Logger.debug(TAG, "start calcolo distanza per bikeSharing item--->" +item);
					Location loc = new Location(Utils.ROMA_CAPITALE_PROVIDER);
					// Only null is checked here. An empty or malformed value throws
					// NumberFormatException, which is logged, and that station's distance is left
					// as it was.
					if (item.getLatitudine() != null
							&& item.getLongitudine() != null) {
						try {
							loc.setLatitude(Double.parseDouble(item
									.getLatitudine()));
							loc.setLongitude(Double.parseDouble(item
									.getLongitudine()));
		
							Float distanza = PositionManager.getInstance()
									.getDistanceFromUserPosition(loc);
							item.setDistanza(distanza);
						} catch (NumberFormatException e) {
							Logger.error(TAG, "Errore nel calcolo della distanza ", e);
						}
					}
				} 
				
				
				// Sorts dataList in place on the UI thread. The base class calls
				// notifyDataSetChanged afterwards, so the adapter shows the new order.
				Collections.sort(dataList, new ItemComparator());

			}
		};
		
		return runnable;
	}
	
	/**
	 * Nearest first, then the stations with no distance. Equal distances, or none on both sides,
	 * fall back to case-insensitive name order.
	 */
	private class ItemComparator implements Comparator<MobilitaItem> {

		@Override
		public int compare(MobilitaItem arg0, MobilitaItem arg1) {
			MobilitaBikesharingItem bItem0 = (MobilitaBikesharingItem)arg0;
			MobilitaBikesharingItem bItem1 = (MobilitaBikesharingItem)arg1;

			// With distances of 120 and 80 and one station without a distance, the order is 80,
			// 120, then the station without a distance.
			if(bItem0.getDistanza() != null && bItem1.getDistanza() != null) {
				if(bItem0.getDistanza().floatValue() > bItem1.getDistanza().floatValue())
					return 1;
				else if(bItem0.getDistanza().floatValue() < bItem1.getDistanza().floatValue())
					return -1;
				else
					return bItem0.getName().compareToIgnoreCase(bItem1.getName());
			} else if (bItem0.getDistanza() != null)
				return -1;
			else if (bItem1.getDistanza() != null)
				return 1;
			else
				return bItem0.getName().compareToIgnoreCase(bItem1.getName());
		}
		
	}

}
