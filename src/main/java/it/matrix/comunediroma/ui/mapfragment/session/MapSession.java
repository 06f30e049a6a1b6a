/*
 * A shared holder for a single-pin map: a map centre plus one overlay item and the listener for
 * its selection. The item and the listener are always stored together, while clear resets only the
 * centre.
 */
package it.matrix.comunediroma.ui.mapfragment.session;

import com.google.android.maps.OverlayItem;

import it.matrix.comunediroma.ui.mapfragment.overlay.DefaultItemizedOverlay;

public class MapSession {
    private static MapSession instance = new MapSession();
    
    private int mapCenterLat6;
    private int mapCenterLon6;
    
    /**
     * Package-private, unlike the other fields, so classes in this package can read or write it
     * without the setter.
     */
    OverlayItem overlayItem;
    private DefaultItemizedOverlay.MapItemSelectionListener mapItemSelectionListener;

    private MapSession(){}
    
    public static MapSession getInstance(){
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
	
	public OverlayItem getOverlayItem() {
		return overlayItem;
	}
	
	/**
	 * Item and listener are replaced as a pair; passing a null listener drops any earlier one.
	 */
	public void setOverlayItem(OverlayItem overlayItem, DefaultItemizedOverlay.MapItemSelectionListener listener) {
		this.overlayItem = overlayItem;
		mapItemSelectionListener = listener;
	}

	public DefaultItemizedOverlay.MapItemSelectionListener getMapItemSelectionListener() {
		return mapItemSelectionListener;
	}
	
	/**
	 * Only the centre is zeroed; the overlay item and the listener keep their values after a
	 * clear.
	 */
	public void clear(){
    	
    	mapCenterLat6 = 0;
		mapCenterLon6 = 0;
    }
}
