/*
 * Plain itemized overlay that keeps its items in a list and notifies an optional listener when a
 * marker is tapped. addOverlay appends and calls populate, so the base class reads the items
 * through size and createItem.
 */
package it.matrix.comunediroma.ui.mapfragment.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class DefaultItemizedOverlay extends ItemizedOverlay {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;
	// a listener to notify when an item is selected
	private MapItemSelectionListener itemSelectionListener;

	/**
	 * Shared with the balloon overlay; it receives the item whose marker or balloon was tapped.
	 */
	public interface MapItemSelectionListener {
		public void onItemSelection(OverlayItem item);
	}

	public DefaultItemizedOverlay(MapItemSelectionListener mapItemSelectionListener,
			Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
		mContext = context;
		this.itemSelectionListener = mapItemSelectionListener;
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
	protected boolean onTap(int index) {
		// The index comes from the base class and follows the order of addOverlay calls.
		OverlayItem item = mOverlays.get(index);

		if (this.itemSelectionListener != null) {
			this.itemSelectionListener.onItemSelection(item);
		}
		// Returning true marks the tap as handled even when there is no listener.
		return true;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}
}
