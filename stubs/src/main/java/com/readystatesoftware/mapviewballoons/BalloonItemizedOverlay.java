// Stand-in for the map-balloon library's BalloonItemizedOverlay: a tap on an item shows a balloon
// with its title and snippet inside the MapView, and a tap on the balloon reaches onBalloonTap.
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private final MapView mapView;

	// built on the first tap, then reused for every item of this overlay
	private LinearLayout balloonView;
	private TextView titleView;
	private TextView snippetView;
	private int currentIndex;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	/**
	 * Centres the map on the tapped item and shows its balloon.
	 */
	@Override
	protected boolean onTap(int index) {
		currentIndex = index;
		Item item = getItem(index);
		mapView.getController().setCenter(item.getPoint());

		if (balloonView == null) {
			createBalloonView(mapView.getContext());
		}
		titleView.setText(item.getTitle());
		snippetView.setText(item.getSnippet());
		// MapView.removeAllViews takes the balloon away; it is added back here.
		if (balloonView.getParent() == null) {
			mapView.addView(balloonView);
		}
		return true;
	}

	/**
	 * A tap on the balloon of the item at index. Subclasses override it to handle the tap.
	 */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	private void createBalloonView(Context context) {
		balloonView = new LinearLayout(context);
		balloonView.setOrientation(LinearLayout.VERTICAL);
		balloonView.setBackgroundColor(Color.WHITE);
		balloonView.setPadding(10, 10, 10, 10);
		balloonView.setClickable(true);

		titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		balloonView.addView(titleView);

		snippetView = new TextView(context);
		snippetView.setTextColor(Color.DKGRAY);
		balloonView.addView(snippetView);

		balloonView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBalloonTap(currentIndex, getItem(currentIndex));
			}
		});
	}
}
