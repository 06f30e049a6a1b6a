/*
 * Map of the stops on the current route. The header shows the route name from CiceromaSession.
 * Tapping a pin stores that stop's URL as the detail URL and reports SELECT_ITEM_ACTION, and the
 * detail page reads that URL when its view is created.
 */
package it.matrix.comunediroma.ui.mapfragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.session.CiceromaSession;
import it.matrix.comunediroma.ui.mapfragment.innermapactivity.CiceromaMultiPinInnerMapActivity;
import it.matrix.comunediroma.ui.mapfragment.overlay.DefaultItemizedOverlay;
import it.matrix.comunediroma.ui.mapfragment.overlay.UtilitaOverlayItem;

public class MapFragmentMultiPinCiceroma extends AbstractMapMultiPinFragment
{

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
	    ((TextView)view.findViewById(R.id.utilitaNomeCategoriaId)).setSelected(true);
		return view;
	}

	@Override
	protected DefaultItemizedOverlay.MapItemSelectionListener getMapItemSelectionListener()
	{
		return new 	DefaultItemizedOverlay.MapItemSelectionListener() {
			public void onItemSelection(OverlayItem item)
			{
				// Every pin must be a UtilitaOverlayItem, or this cast throws ClassCastException.
				// The URL is stored before the action is sent, so the next page can read it.
				CiceromaSession.getInstance().setCiceromaDettaglioTappaUrl(((UtilitaOverlayItem)item).getUrl());
				notifyAction(FlowManager.SELECT_ITEM_ACTION);
			}
		};
	}
	
	@Override
	protected String getLabelText() {
		return CiceromaSession.getInstance().getCiceromaPercorsoName();
	}
	
	@Override
	protected Class<? extends Activity> getInnerMapActivity() {
		// Activity class that the MapFragment base asks each subclass to supply.
		return CiceromaMultiPinInnerMapActivity.class;
	}


}
