/*
 * Base map screen that draws a set of pins held in MapMultiPinSession, plus a separate pin for the
 * user's location when one is known. Subclasses provide the header label text and the listener
 * that handles pin taps. Both are requested again on every onResume, which rebuilds all overlays.
 * onDestroyView saves the current center and zoom into the session and turns off fit-to-all-pins,
 * so on return the next onResume restores the saved viewport instead of refitting. The list button
 * reports SHOW_ELENCO_ACTION to the listener set through setListener.
 */
package it.matrix.comunediroma.ui.mapfragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.geolocalization.PositionManager;
import it.matrix.comunediroma.ui.mapfragment.core.MapFragment;
import it.matrix.comunediroma.ui.mapfragment.overlay.BalloonDefaultItemizedOverlay;
import it.matrix.comunediroma.ui.mapfragment.overlay.DefaultItemizedOverlay;
import it.matrix.comunediroma.ui.mapfragment.session.MapMultiPinSession;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

import java.util.List;

public abstract class AbstractMapMultiPinFragment extends MapFragment implements FlowManager.UIPage
{

	/**
	 * Built from the runtime class, so log lines carry the concrete subclass name.
	 */
	private String LOG_TAG = this.getClass().getSimpleName();
	
	private TextView labelView;
	
	private ImageView elencoItemImageView;
	
	private MapView mapView;
	
	/**
	 * The MapView's live overlay list. Adding to it or clearing it changes what the map draws.
	 */
	private List<Overlay> mapOverlays;
	
	
	protected  FlowManager.UIActionListener itemSelectionListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger.verbose(LOG_TAG, "onCreateView()");
		
		View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
	    mapView = (MapView)fragmentView.findViewById(R.id.mapview);
	    mapView.setBuiltInZoomControls(true);
	
	    mapOverlays = mapView.getOverlays();
	   
	    labelView = (TextView)fragmentView.findViewById(R.id.utilitaNomeCategoriaId);
	    
	    elencoItemImageView= (ImageView)fragmentView.findViewById(R.id.utilitaSwitchListViewId);
		elencoItemImageView.setVisibility(View.VISIBLE);
		elencoItemImageView.setImageDrawable(getResources().getDrawable(R.drawable.bckgr_button_utilita_mappa));
		elencoItemImageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Notifica l'intenzione di visualizzare l'elenco degli item
				notifyAction(FlowManager.SHOW_ELENCO_ACTION);
			}
		});
	    
	    return fragmentView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Logger.verbose(LOG_TAG, "onResume()");
		MapMultiPinSession mapSession = MapMultiPinSession.getInstance();
		Logger.debug(LOG_TAG,  "onResume() latitude = " + mapSession.getMapCenterLat6() + ", longitude = " + mapSession.getMapCenterLon6());
		labelView.setText(getLabelText());
		Location userloc = PositionManager.getInstance().getUserLocation(getActivity());
		setMapItem(mapSession.getMapItemList(), getMapItemSelectionListener(), userloc, mapSession);
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Logger.verbose(LOG_TAG, "onDestroyView()");
		
		// The map center and zoom are read after the overlays are cleared; clearing does not
		// affect the viewport.
		mapOverlays.clear();
		 mapOverlays = null; 
		labelView = null;
		elencoItemImageView.setOnClickListener(null);
		elencoItemImageView = null;
		GeoPoint mapCenter = mapView.getMapCenter();
	   	int zoomLevel = mapView.getZoomLevel();
	   	MapMultiPinSession mapSession = MapMultiPinSession.getInstance();
	   	// Turned off so the next onResume restores this center and zoom instead of fitting all
	   	// pins again.
	   	mapSession.setZoomOnAllData(false);
	   	mapSession.setZoomLevel(zoomLevel);
		mapSession.setMapCenterLat6(mapCenter.getLatitudeE6());
	    mapSession.setMapCenterLon6(mapCenter.getLongitudeE6());
	    
	    mapView = null;
	}
	
	/**
	 * Rebuilds every overlay from the list and then sets the viewport, either fitted to the pins'
	 * bounds or taken from the session's saved center and zoom.
	 */
	private void setMapItem(List<OverlayItem> listItem, DefaultItemizedOverlay.MapItemSelectionListener mapItemSelectionListener, Location userLoc, MapMultiPinSession mapSession)
	{
		
		Context ctx = getActivity();
		// Removes child views and overlays left from an earlier call, so calling this on each
		// onResume does not stack pins.
		mapView.removeAllViews();
		mapOverlays.clear(); 
		Drawable drawable = getResources().getDrawable(R.drawable.user_map_pin_red);
		BalloonDefaultItemizedOverlay itemizedoverlay = new BalloonDefaultItemizedOverlay(mapView, mapItemSelectionListener, drawable, getActivity());
		mapOverlays.add(itemizedoverlay);
		
		// The minimums start at the largest double and the maximums at its negative
		// (Double.MIN_VALUE would be positive). The first pin therefore sets all four bounds. With
		// no pins, the fitted center works out to (0, 0), because each sum cancels to zero.
		double minLat = Double.MAX_VALUE, maxLat= -Double.MAX_VALUE;
		double minLon = Double.MAX_VALUE, maxLon= -Double.MAX_VALUE;
		for(OverlayItem overlayItem : listItem)
		{
			GeoPoint currentPoint = overlayItem.getPoint();
			if(currentPoint.getLatitudeE6()<minLat)
			{
				minLat= currentPoint.getLatitudeE6();
			}
			if(currentPoint.getLongitudeE6()<minLon)
			{
				minLon = currentPoint.getLongitudeE6();
			}
			if(currentPoint.getLatitudeE6()>maxLat)
			{
				maxLat = currentPoint.getLatitudeE6();
			}
			if(currentPoint.getLongitudeE6()>maxLon)
			{
				maxLon = currentPoint.getLongitudeE6();
			}
			// Every pin goes into the single red overlay, whose span is later used for the zoom.
			itemizedoverlay.addOverlay(overlayItem);
		}
		if(userLoc!=null)
		{
			// The user pin gets its own blue overlay with no selection listener, so tapping it
			// reports nothing. It is added after the item overlay.
			BalloonDefaultItemizedOverlay userOverlay = new BalloonDefaultItemizedOverlay(mapView, null, ctx.getResources().getDrawable(R.drawable.user_map_pin_blue), ctx);
			mapOverlays.add(userOverlay);
			OverlayItem userOverlayItem = new OverlayItem(Utils.getGeoPointFromLocation(userLoc), "Utente", "");
			userOverlay.addOverlay(userOverlayItem);
		}
		
		if(mapSession.isZoomOnAllData())
		{
			// Center is the midpoint of the bounds in microdegrees, e.g. latitudes 41800000 and
			// 41900000 give 41850000.
			mapView.getController().setCenter(new GeoPoint((int) Math.round((maxLat + minLat)/2d), (int) Math.round((maxLon + minLon)/2d)));
			// The pins' span is enlarged by 20% so edge pins are not on the border, e.g. a 100000
			// span is requested as 120000.
			float fitFactor = 1.2f;
			mapView.getController().zoomToSpan(Math.round(itemizedoverlay.getLatSpanE6()*fitFactor), Math.round(itemizedoverlay.getLonSpanE6()*fitFactor));
		}
		else
		{
			// The saved center and zoom come from the previous onDestroyView or from whoever
			// filled the session.
			mapView.getController().setCenter(new GeoPoint(mapSession.getMapCenterLat6(), mapSession.getMapCenterLon6()));								
			mapView.getController().setZoom(mapSession.getZoomLevel());
		}
	}
	
	
	
	@Override
	public void setListener(FlowManager.UIActionListener listener)
	{
		 itemSelectionListener = listener;
	}
	
	protected void notifyAction(String action)
	{
		if(itemSelectionListener!=null)
		{
			itemSelectionListener.notifyUIAction(action);
		}
		else
		Logger.error(LOG_TAG, "Nessun listener impostato");
	}
	
	/**
	 * Called on every onResume; the returned listener receives taps on the item pins.
	 */
	protected abstract DefaultItemizedOverlay.MapItemSelectionListener getMapItemSelectionListener();
	
	/**
	 * Called on every onResume to refresh the header label.
	 */
	protected abstract String getLabelText();

}
