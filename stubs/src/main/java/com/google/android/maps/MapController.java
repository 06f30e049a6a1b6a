// Stand-in for the Google Maps v1 add-on's MapController: moves a MapView's centre and zoom level.
package com.google.android.maps;

import android.util.DisplayMetrics;

public class MapController {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.mapCenter = point;
	}

	/**
	 * Sets the zoom level, kept within 1..21, and returns the level set.
	 */
	public int setZoom(int zoomLevel) {
		mapView.zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		return mapView.zoomLevel;
	}

	/**
	 * Picks the highest zoom level at which the spans fit in the map's size (the screen's, before
	 * the map is laid out). At zoom level z the 360 degrees of the world take 256 * 2^z pixels, and
	 * a degree of latitude is taken as wide as one of longitude.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int width = mapView.getWidth();
		int height = mapView.getHeight();
		if (width == 0 || height == 0) {
			DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		}
		int zoom = MAX_ZOOM;
		while (zoom > MIN_ZOOM && (spanPixels(lonSpanE6, zoom) > width || spanPixels(latSpanE6, zoom) > height)) {
			zoom--;
		}
		mapView.zoomLevel = zoom;
	}

	private static double spanPixels(int spanE6, int zoomLevel) {
		return spanE6 / 1E6 / 360d * 256 * Math.pow(2, zoomLevel);
	}
}
