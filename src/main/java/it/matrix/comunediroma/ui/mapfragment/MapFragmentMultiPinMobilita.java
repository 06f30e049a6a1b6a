/*
 * Bike-sharing map: the header uses a fixed string resource, tapping a pin triggers nothing, and a
 * dedicated inner map activity class is supplied.
 */
package it.matrix.comunediroma.ui.mapfragment;

import android.app.Activity;

import com.google.android.maps.OverlayItem;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.ui.mapfragment.innermapactivity.MobilitaMultiPinInnerMapActivity;
import it.matrix.comunediroma.ui.mapfragment.overlay.DefaultItemizedOverlay;

public class MapFragmentMultiPinMobilita extends AbstractMapMultiPinFragment
{
	@Override
	protected DefaultItemizedOverlay.MapItemSelectionListener getMapItemSelectionListener()
	{
		// Tapping a pin sends no action and changes no session state.
		return new 	DefaultItemizedOverlay.MapItemSelectionListener() {
			public void onItemSelection(OverlayItem item)
			{
				// Da definire un listener per la gestione del click
			}
		};
	}

	@Override
	protected String getLabelText()
	{
		return getString(R.string.bike_sharing_cat_label);
	}

	@Override
	protected Class<? extends Activity> getInnerMapActivity() {
		return MobilitaMultiPinInnerMapActivity.class;
	}

	
}
