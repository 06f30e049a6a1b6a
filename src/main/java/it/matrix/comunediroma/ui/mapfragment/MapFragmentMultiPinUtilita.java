/*
 * Map of the current utility category. The header shows the category name from UtilitaSession.
 * Tapping a pin stores its detail URL in that session and reports SELECT_ITEM_ACTION, so the next
 * page can load that item.
 */
package it.matrix.comunediroma.ui.mapfragment;

import android.app.Activity;

import com.google.android.maps.OverlayItem;

import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.session.UtilitaSession;
import it.matrix.comunediroma.ui.mapfragment.innermapactivity.GeneralMultiPinInnerMapActivity;
import it.matrix.comunediroma.ui.mapfragment.overlay.DefaultItemizedOverlay;
import it.matrix.comunediroma.ui.mapfragment.overlay.UtilitaOverlayItem;

public class MapFragmentMultiPinUtilita extends AbstractMapMultiPinFragment
{

	@Override
	protected DefaultItemizedOverlay.MapItemSelectionListener getMapItemSelectionListener() 
	{
		return new 	DefaultItemizedOverlay.MapItemSelectionListener() {
			public void onItemSelection(OverlayItem item)
			{
				// Assumes every pin is a UtilitaOverlayItem; any other OverlayItem makes this cast
				// throw.
				UtilitaSession.getInstance().setUtilitaDetailUrl(((UtilitaOverlayItem)item).getUrl());
				notifyAction(FlowManager.SELECT_ITEM_ACTION);
			}
		};
	}

	@Override
	protected String getLabelText()
	{
		return UtilitaSession.getInstance().getCategoryName();
	}

	@Override
	protected Class<? extends Activity> getInnerMapActivity() {
		return GeneralMultiPinInnerMapActivity.class;
	}
	
}
