/*
 * Second step of the Ciceroma flow: lists the routes of the category chosen on the first screen.
 * The XML URL and the header text both come from the session values stored by
 * CiceromaCategorieFragment. Tapping a route stores its name, estimated time and stop list URL in
 * the session and sends SELECT_ITEM_ACTION, which leads to CiceromaTappeFragment reading them
 * back.
 */
package it.matrix.comunediroma.ui.ciceroma;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.adapter.CiceromaPercorsiAdapter;
import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.reader.CiceromaItem;
import it.matrix.comunediroma.session.CiceromaSession;
import it.matrix.comunediroma.utility.Logger;

import java.util.ArrayList;

public class CiceromaPercorsiFragment extends CiceromaBaseFragment {

	private static final String TAG = "CiceromaPercorsiFragment";
	private TextView fasciaAltaView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// Looked up after super.onCreateView has inflated fragmentView; the layout
		// ciceroma_percorsi must contain this id.
		fasciaAltaView = (TextView)fragmentView.findViewById(R.id.nomeCategoriaId);
		return fragmentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared with the other views so setupLayout is not run against a destroyed header.
		fasciaAltaView = null;
	}

	@Override
	protected void setupLayout()
	{
		Logger.debug(TAG, "setupLayout()");
		// The header shows the category name stored by the first screen, refreshed after each
		// successful load.
		fasciaAltaView.setText(CiceromaSession.getInstance().getCiceromaCategoryName());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				Logger.debug(TAG, "item percorso clicked");
				CiceromaItem item = dataList.get(position);
				manageItemSelection(item);
			}
		});
	}

	/**
	 * All three values are stored before notifyAction, since the stops screen reads the URL and
	 * header text from the session.
	 */
	private void manageItemSelection(CiceromaItem item)
	{
		Logger.debug(TAG,
				"store in session item percorso name, percorso durata and tappe list url--->" + item);
		CiceromaSession.getInstance().setCiceromaPercorsoName(item.getName());
		CiceromaSession.getInstance().setCiceromaPercorsoDurata(item.getTempoStimato());
		CiceromaSession.getInstance().setCiceromaElencoTappeUrl(item.getUrl());
		notifyAction(FlowManager.SELECT_ITEM_ACTION);
	}
	@Override
	protected BaseAdapter getDataAdapter(Context context, ArrayList<CiceromaItem> items) {
		return new CiceromaPercorsiAdapter(context, items);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ciceroma_percorsi;
	}

	@Override
	protected String getDataXmlUrl() {
		// The URL stored when a category was tapped; the base fragment reads it on the worker
		// thread.
		return CiceromaSession.getInstance().getCiceromaelencoPercorsiUrl();
	}

}
