/*
 * Keeps the url given at construction and returns it unchanged from getUrl; OverlayItem handles
 * the point, title and snippet.
 */
package it.matrix.comunediroma.ui.mapfragment.overlay;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * A map pin that also carries the url of its detail page, read when the pin is selected.
 */
public class UtilitaOverlayItem extends OverlayItem {

	private String url;

	public UtilitaOverlayItem(GeoPoint point, String title, String snippet, String url) {
		super(point, title, snippet);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

}
