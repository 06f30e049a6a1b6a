/*
 * Balloon overlay backed by its own list of OverlayItems. addOverlay appends an item and calls
 * populate, after which the base class reads items back through size and createItem. Tapping an
 * item's balloon passes the item to the optional selection listener, and the tap is always
 * reported as handled.
 */
package it.matrix.comunediroma.ui.mapfragment.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;

public class BalloonDefaultItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;
	// a listener to notify when an item is selected
	private DefaultItemizedOverlay.MapItemSelectionListener itemSelectionListener;

	public BalloonDefaultItemizedOverlay(MapView mapView,
			DefaultItemizedOverlay.MapItemSelectionListener itemSelectionListener,
			Drawable defaultMarker, Context context) {

		// The marker is anchored at its bottom centre, so the pin's tip sits on the item's point.
		super(boundCenterBottom(defaultMarker), mapView);

		mContext = context;
		this.itemSelectionListener = itemSelectionListener;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {

		if (this.itemSelectionListener != null) {
			this.itemSelectionListener.onItemSelection(item);
		}

		return true;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate has to follow every add, otherwise the base class does not pick up the new
		// item.
		populate();
	}
}
