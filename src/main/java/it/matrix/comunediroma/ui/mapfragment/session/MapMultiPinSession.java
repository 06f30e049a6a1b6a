/*
 * A single shared holder for the state a multi-pin map screen needs: the map centre, the zoom
 * level, whether to zoom to fit all pins, the pin list and a pin selection listener. A list screen
 * fills it through getInstance and the setters before it asks the flow to show the map, and the
 * map side reads the same object back. clear resets every field at once.
 */
package it.matrix.comunediroma.ui.mapfragment.session;

import com.google.android.maps.OverlayItem;

import it.matrix.comunediroma.ui.mapfragment.overlay.DefaultItemizedOverlay;

import java.util.ArrayList;
import java.util.List;

public class MapMultiPinSession {
    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance always
     * returns this same object; no field access is synchronized.
     */
    private static MapMultiPinSession instance = new MapMultiPinSession();
    
    private int mapCenterLat6;
    private int mapCenterLon6;
    private int zoomLevel;
    /**
     * True after construction and after clear, so a fresh or cleared session fits the view to all
     * pins unless a caller sets it to false.
     */
    private boolean zoomOnAllData;
    
    /**
     * The capacity of 2 is only a sizing hint; setMapItemList replaces this list by reference, so
     * a caller's list becomes the session's list.
     */
    private List<OverlayItem> mapItemList = new ArrayList<OverlayItem>(2);
    private DefaultItemizedOverlay.MapItemSelectionListener mapItemSelectionListener;
    
    private MapMultiPinSession(){
    	zoomOnAllData = true;
    }
    
    public static MapMultiPinSession getInstance(){
    	return instance;
    }

	public int getMapCenterLat6() {
		return mapCenterLat6;
	}

	public void setMapCenterLat6(int mapCenterLat6) {
		this.mapCenterLat6 = mapCenterLat6;
	}

	public int getMapCenterLon6() {
		return mapCenterLon6;
	}

	public void setMapCenterLon6(int mapCenterLon6) {
		this.mapCenterLon6 = mapCenterLon6;
	}

	public DefaultItemizedOverlay.MapItemSelectionListener getMapItemSelectionListener() {
		return mapItemSelectionListener;
	}
	
	public void setMapItemSelectionListener(
			DefaultItemizedOverlay.MapItemSelectionListener mapItemSelectionListener) {
		this.mapItemSelectionListener = mapItemSelectionListener;
	}
	
	public List<OverlayItem> getMapItemList() {
		return mapItemList;
	}
	
	public void setMapItemList(List<OverlayItem> mapItemList) {
		this.mapItemList = mapItemList;
	}

	/**
	 * The current list is emptied in place, so any holder of that same list sees it empty. The
	 * field is then nulled, and getMapItemList returns null until setMapItemList runs again.
	 */
	public void clear(){
    	
    	mapCenterLat6 = 0;
		mapCenterLon6 = 0;
		mapItemList.clear();
		mapItemList = null;
		mapItemSelectionListener = null;
		zoomLevel = 0;
		zoomOnAllData = true;
    }

	/**
	 * @return the zoomLevel
	 */
	public int getZoomLevel() {
		return zoomLevel;
	}

	/**
	 * @param zoomLevel the zoomLevel to set
	 */
	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	/**
	 * @return the zoomOnAllData
	 */
	public boolean isZoomOnAllData() {
		return zoomOnAllData;
	}

	/**
	 * @param zoomOnAllData the zoomOnAllData to set
	 */
	public void setZoomOnAllData(boolean zoomOnAllData) {
		this.zoomOnAllData = zoomOnAllData;
	}
	
}
