/*
 * First step of the Ciceroma flow, listing categories loaded from a fixed URL held in a string
 * resource. Tapping a category stores its name and its route list URL in the CiceromaSession
 * singleton, then sends SELECT_ITEM_ACTION. CiceromaPercorsiFragment reads both values back from
 * the session, so they must be stored before the action is sent.
 */
package it.matrix.comunediroma.ui.ciceroma;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.adapter.CiceromaCategorieAdapter;
import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.reader.CiceromaItem;
import it.matrix.comunediroma.session.CiceromaSession;
import it.matrix.comunediroma.utility.Logger;

import java.util.ArrayList;

public class CiceromaCategorieFragment extends CiceromaBaseFragment
{
	private static final String TAG = "CiceromaCategorieFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	protected void setupLayout()
	{
		Logger.debug(TAG, "setupLayout()");
		// Set again after each successful load; position matches dataList because the adapter was
		// built from that same list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l)
			{
				Logger.debug(TAG, "item categoria clicked");
				CiceromaItem item = dataList.get(position);
				manageItemSelection(item);
			}
		});
	}
	@Override
	protected BaseAdapter getDataAdapter(Context context,
			ArrayList<CiceromaItem> items)
	{
		return new CiceromaCategorieAdapter(items, context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ciceroma_categorie;
	}

	@Override
	protected String getDataXmlUrl() {
		// getString needs the fragment attached; this runs on the worker thread started while
		// attached.
		return getString(R.string.urlCategorieCiceroma);
	}

	/**
	 * The session is written before notifyAction because the next screen reads the URL from it
	 * when it starts loading.
	 */
	private void manageItemSelection(CiceromaItem item)
	{
		Logger.debug(TAG,	"store in session item categoria name and item percorsi url--->" + item);
		CiceromaSession.getInstance().setCiceromaCategoryName(item.getName());
		CiceromaSession.getInstance().setCiceromaelencoPercorsiUrl(item.getUrl());
		notifyAction(FlowManager.SELECT_ITEM_ACTION);
	}

}
