/*
 * Lists routes loaded from XML, with no processing step after parsing. setupLayout shows an update
 * date taken from the first route, stores the tapped route in MobilitaSession and then notifies
 * the flow. Its refresh button empties the list and starts a new download through the base class.
 */
package it.matrix.comunediroma.ui.mobilita;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.adapter.MobilitaPercorrenzaAdapter;
import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.reader.ItinerarioItem;
import it.matrix.comunediroma.reader.MobilitaItem;
import it.matrix.comunediroma.reader.parser.IMobilitaXmlParser;
import it.matrix.comunediroma.reader.parser.ItinerariXmlParser;
import it.matrix.comunediroma.session.MobilitaSession;
import it.matrix.comunediroma.utility.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MobilitaPercorrenzaFragment extends MobilitaBaseFragment {
	public static final String DATI_AGGIORNATI_AL = "Dati aggiornati al: ";
	private TextView tvDatiAggiornatiAl;
	private Date dateAggiornamento;
	private ImageButton btnAggiorna;
	
	/**
	 * Kept so the refresh button can redraw the list; it is set by getDataAdapter, which the base
	 * class calls before setupLayout.
	 */
	private MobilitaPercorrenzaAdapter adapt;

	@Override
	protected void setupLayout() {
		// setupLayout runs after each successful load, so these lookups run again and the click
		// listeners below replace the earlier ones.
		tvDatiAggiornatiAl = (TextView)fragmentView.findViewById(R.id.tv_percorrenza_datiaggiornatial);
		updateDataAggiornamento();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The session is filled before notifyAction, so the listener sees the chosen
				// route.
				MobilitaSession.getInstance().setItinerarioPos(position);
				// position is used as an index into dataList, which only holds while the adapter
				// rows follow the same order as dataList.
				MobilitaSession.getInstance().setItinerario((ItinerarioItem) dataList.get(position));
				MobilitaSession.getInstance().setItinerarioDateAgg(dateAggiornamento);
				
				notifyAction(FlowManager.SELECT_ITEM_ACTION);
			}
		});
		
		// bottone aggiorna
		btnAggiorna = (ImageButton)fragmentView.findViewById(R.id.btn_percorrenza_aggiornadati);
		btnAggiorna.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list is emptied in place so the adapter shows no rows during the reload;
				// startDataThread then replaces dataList with the newly parsed list.
				dataList.clear();
				adapt.notifyDataSetChanged();
				startDataThread();
				
			}
		});

	}

	private void updateDataAggiornamento() {

		StringBuffer sb = new StringBuffer();
		sb.append(mainActivity.getResources().getString(R.string.aggiornamento_dati_label));
		// The date comes from the first route only; with no routes, the label is shown without a
		// date.
		if (dataList != null && dataList.size() > 0
				&& dataList.get(0) != null) {
			sb.append(Utils.renderDate(((ItinerarioItem) dataList.get(0))
					.getDataCreazione()));
		}
		tvDatiAggiornatiAl.setText(sb.toString());

	}

	@Override
	protected BaseAdapter getDataAdapter(Context context, List<MobilitaItem> datalist) {
		// With a null or empty list, the adapter gets a new empty list, so it is never built over
		// null.
		if (datalist != null && !datalist.isEmpty()) {
			adapt = new MobilitaPercorrenzaAdapter(context, datalist);
			return adapt;
		} else {
			adapt = new MobilitaPercorrenzaAdapter(context,
					new ArrayList<MobilitaItem>());
			return adapt;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mobilita_percorrenza_fragment;
	}
	
	protected String getDataXmlUrl() {
		return getActivity().getString(R.string.mobilita_itinerari_url);
	}

	@Override
	protected IMobilitaXmlParser getParser() {
		return new ItinerariXmlParser(getActivity());
	}
	
	protected Runnable getDataProcessRunnable() {
		// Returning null makes the base class skip the processing step.
		return null;
	}

}
