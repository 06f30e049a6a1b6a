// Stand-in for the Google Maps v1 add-on's Overlay: something laid over a MapView that can take taps.
package com.google.android.maps;

public abstract class Overlay {

	/**
	 * A tap on the map at point p. The base overlay does not handle it.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
