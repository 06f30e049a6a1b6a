/*
 * Third step of the Ciceroma flow: shows the places (luoghi) of one route. The parsed list holds a
 * CiceromaTappaItem as its first element, and only that element's place list feeds the adapter,
 * the click handler and the map. The header shows the route name and duration from the session. A
 * map button appears when any place has both coordinates; tapping it fills MapMultiPinSession and
 * sends SHOW_MAP_ACTION. Tapping a place stores its detail URL and sends SELECT_ITEM_ACTION.
 */
package it.matrix.comunediroma.ui.ciceroma;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.adapter.CiceromaTappeAdapter;
import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.reader.CiceromaItem;
import it.matrix.comunediroma.reader.CiceromaLuogoItem;
import it.matrix.comunediroma.reader.CiceromaTappaItem;
import it.matrix.comunediroma.session.CiceromaSession;
import it.matrix.comunediroma.ui.mapfragment.overlay.DefaultItemizedOverlay;
import it.matrix.comunediroma.ui.mapfragment.overlay.UtilitaOverlayItem;
import it.matrix.comunediroma.ui.mapfragment.session.MapMultiPinSession;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CiceromaTappeFragment extends CiceromaBaseFragment
{

	private static final String TAG = "CiceromaTappeFragment";
	private LinearLayout fasciaAltaView;
	private CiceromaLuogoItem item;
	private TextView nomePercorsoView;
	private TextView durataPercorsoView;
	private ImageView switchListView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		fasciaAltaView = (LinearLayout)fragmentView.findViewById(R.id.tappaFasciaAltaId);
		nomePercorsoView = (TextView)fasciaAltaView.findViewById(R.id.nome_percorso);
		// A TextView marquee only scrolls while the view is selected, so the long route name can
		// scroll.
		nomePercorsoView.setSelected(true);
		durataPercorsoView = (TextView)fasciaAltaView.findViewById(R.id.durata_percorso);
		switchListView = (ImageView)fasciaAltaView.findViewById(R.id.switchListViewId);
		return fragmentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		fasciaAltaView = null;
		nomePercorsoView = null;
		durataPercorsoView = null;
		switchListView = null;
	}


	@Override
	protected BaseAdapter getDataAdapter(Context context,
			ArrayList<CiceromaItem> items) {
		// A null or empty result gives the adapter an empty list rather than failing.
		ArrayList<CiceromaLuogoItem> luoghiList = new ArrayList<CiceromaLuogoItem>();
		if(items != null && !items.isEmpty())
		{
			// Only the first parsed element is used; if it is not a CiceromaTappaItem, this cast
			// throws ClassCastException.
			luoghiList = ((CiceromaTappaItem)items.get(0)).getCiceromaLuogoItems();
		}
		return new CiceromaTappeAdapter(context, luoghiList);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ciceroma_tappe;
	}

	@Override
	protected String getDataXmlUrl() {
		return CiceromaSession.getInstance().getCiceromaElencoTappeUrl();
	}

	@Override
	protected void setupLayout()
	{
		Logger.debug(TAG, "setupLayout()");
		nomePercorsoView.setText(CiceromaSession.getInstance().getCiceromaPercorsoName());
		// For example, a stored duration of "2 ore" shows as "percorso di circa 2 ore".
		durataPercorsoView.setText("percorso di circa " +CiceromaSession.getInstance().getCiceromaPercorsoDurata());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l)
			{
				Logger.debug(TAG, "item tappa clicked");
				// Position indexes the first element's places, the same list the adapter was built
				// from.
				item = ((CiceromaTappaItem)dataList.get(0)).getCiceromaLuogoItems().get(position);
				manageItemSelection(item);
			}
		});

		// Same source list as getDataAdapter, so pins and rows describe the same places.
		final List<CiceromaLuogoItem> luoghiList = dataList != null && !dataList.isEmpty()
				? ((CiceromaTappaItem)dataList.get(0)).getCiceromaLuogoItems() : new ArrayList<CiceromaLuogoItem>();
		// Keyed by place id; a repeated id keeps only the last place's point.
		final Map<String, GeoPoint> coordinateMap= new HashMap<String, GeoPoint>();
		for(CiceromaLuogoItem luogoItem : luoghiList)
		{
			// A place is mapped only when both latitude and longitude strings are non-empty.
			if(!Utils.isEmptyString(luogoItem.getLat()) && !Utils.isEmptyString(luogoItem.getLon())) {
				// GeoPoint takes integer coordinates, so each string goes through
				// Utils.getCoordinateValue6 first.
				coordinateMap.put(luogoItem.getId(), new GeoPoint(Utils.getCoordinateValue6(luogoItem
						.getLat()), Utils.getCoordinateValue6(luogoItem.getLon())));
			}
		}
		// The map button is shown only when at least one place has coordinates.
		if(!coordinateMap.isEmpty())
		{
			switchListView.setVisibility(View.VISIBLE);
			switchListView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					MapMultiPinSession mapSession = MapMultiPinSession.getInstance();
					// Asks the map to zoom so that every pin fits on screen.
					mapSession.setZoomOnAllData(true);
					List<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();
					UtilitaOverlayItem currentItem;
					for(CiceromaLuogoItem item : luoghiList)
					{
						// Places without coordinates get no pin.
						if(!coordinateMap.containsKey(item.getId()))
							continue;
						// Each pin carries the place title, address and URL.
						currentItem = new UtilitaOverlayItem(coordinateMap.get(item.getId()), item.getTitolo(),
								item.getIndirizzo(), item.getUrl());
						overlayItemList.add(currentItem);
					}
					mapSession.setMapItemList(overlayItemList);
					mapSession.setMapItemSelectionListener(new DefaultItemizedOverlay.MapItemSelectionListener()
					{
						@Override
						public void onItemSelection(OverlayItem item)
						{
						}
					});
					notifyAction(FlowManager.SHOW_MAP_ACTION);

				}
			});
		}else
		{
			switchListView.setVisibility(View.GONE);
		}

	}

	private void manageItemSelection(CiceromaLuogoItem item)
	{
		Logger.debug(TAG, "store in session item tappa dettaglio url--->" + item);
		CiceromaSession.getInstance().setCiceromaDettaglioTappaUrl(item.getUrl());
		// The stored image scroll position is reset to 0 so a newly chosen place does not reuse
		// the last place's position.
		CiceromaSession.getInstance().setPosizioneScrollImmagini(0);
		notifyAction(FlowManager.SELECT_ITEM_ACTION);
	}

}
