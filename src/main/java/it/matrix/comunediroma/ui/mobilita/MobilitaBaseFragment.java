/*
 * A base list screen that downloads XML on a worker thread and shows the parsed items in a
 * ListView, with a panel and reload button for when there is no data. onResume and the reload
 * button call startDataThread, whose thread runs getParser().parseXml(getDataXmlUrl()) and posts
 * only a success or error code to DataHandler. On success the handler calls setupGeneralLayout,
 * which builds the subclass adapter, runs the optional processing Runnable, switches between the
 * list and the no-data panel, and ends in the subclass setupLayout. Subclasses supply the layout,
 * URL, parser, adapter, Runnable and setupLayout through six abstract hooks.
 */
package it.matrix.comunediroma.ui.mobilita;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import it.matrix.comunediroma.MainActivity;
import it.matrix.comunediroma.R;
import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.reader.MobilitaItem;
import it.matrix.comunediroma.reader.parser.IMobilitaXmlParser;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class MobilitaBaseFragment extends Fragment implements FlowManager.UIPage {
	private static final String TAG = "MobilitaBaseFragment";
	
	protected MainActivity mainActivity;
	protected View fragmentView;
		
	protected ListView listView;
	protected ImageView noDataView;
	private ViewGroup noDataViewGroup;
	private Button btnReload;
		
	protected List<MobilitaItem> dataList = new ArrayList<MobilitaItem>();
	private BaseAdapter dataAdapter;
	
	protected FlowManager.UIActionListener itemSelectionListener;
	
	protected DataHandler handler;
	private boolean parsingOk;
	protected ProgressDialog progressDialog;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be a MainActivity; any other activity throws ClassCastException here.
		mainActivity = (MainActivity)activity;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A Handler built with no arguments binds to the looper of the creating thread, which is
		// the main thread in onCreate, so handleMessage runs on the UI thread.
		handler = new DataHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateView()");
		super.onCreateView(inflater, container, savedInstanceState);
		
		
		// The subclass layout must contain dataListViewId, imageViewNoData, no_data_viewgroup and
		// reload; without reload, the setOnClickListener call below throws.
		fragmentView = inflater.inflate(getLayoutId(), container, false);
		
		listView = (ListView)fragmentView.findViewById(R.id.dataListViewId);
		noDataView = (ImageView)fragmentView.findViewById(R.id.imageViewNoData);
		noDataViewGroup = (ViewGroup) fragmentView.findViewById(R.id.no_data_viewgroup);
		btnReload = (Button) fragmentView.findViewById(R.id.reload);
		btnReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startDataThread();
			}
		});
	
		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Data is downloaded again on every resume, not only on the first one.
		startDataThread();
	}

	@Override
	public void onDestroyView() {
		Logger.debug(TAG, "onDestroyView()");
		super.onDestroyView();

		// Closes a dialog still showing when the view goes away, so it does not outlive the
		// fragment's views.
		if(progressDialog != null)
			progressDialog.dismiss();
		
		fragmentView = null;
		listView = null;
		noDataView = null;
	}
	
	@Override
	public void setListener(FlowManager.UIActionListener listener) {
		itemSelectionListener = listener;
		
	}
	
	protected void notifyAction(String action){
		
		if(itemSelectionListener != null){
			itemSelectionListener.notifyUIAction(action);
		}
		else{
			Logger.error(TAG, "Nessun listener impostato");
		}
	}
	
	/**
	 * When offline, no dialog or thread starts and the no-data group shows at once. When online,
	 * an earlier dialog is closed, and the dialog opened here is the one handleMessage dismisses.
	 */
	protected void startDataThread() {
		if (mainActivity.isOnline()) {
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = ProgressDialog
					.show(mainActivity, "", "Caricamento in corso ...", true);
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						// dataList is replaced from the worker thread. The UI thread reads the new
						// list only after the message below reaches the handler.
						dataList = getParser().parseXml(getDataXmlUrl());
						Logger.debug(TAG, "lista recuperata--->" + dataList);
						notifyMessage(Utils.SUCCESS, "ok");
					} catch (Throwable t) {
						Logger.error(TAG, "errore nel recupero dei dati ", t);
						notifyMessage(Utils.ERROR, "ok");
					}

				}

				// str is never put into the message; only arg1 carries the SUCCESS or ERROR code.
				private void notifyMessage(int esito, String str) {
					 Message msg = handler.obtainMessage();
					 msg.arg1 = esito;
					 
					 handler.sendMessage(msg);
				}

			});
			thread.start();
		} else {
			Logger.debug(TAG,
					"Non c'e' connessione....");
			noDataViewGroup.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}

	}

	protected void setupGeneralLayout() {
			
		if(parsingOk) {
			Logger.debug(TAG, "parsing ok, istanzio listView e adapter");
			
			// A new adapter is built on each successful load, over the list that was just parsed.
			dataAdapter = getDataAdapter(mainActivity, dataList);
			listView.setAdapter(dataAdapter);
			if (dataList != null && !dataList.isEmpty()) {
				// The Runnable runs on the UI thread before the list is shown and may reorder
				// dataList in place; the notifyDataSetChanged call below then makes the adapter
				// redraw in the new order.
				if (getDataProcessRunnable() != null)
					getDataProcessRunnable().run();
				listView.setVisibility(View.VISIBLE);
				noDataViewGroup.setVisibility(View.GONE);

			} else {
				noDataViewGroup.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			dataAdapter.notifyDataSetChanged();
		}
		
		// setupLayout runs whether or not parsingOk is set.
		setupLayout();
	}
	
	private void showNoData(boolean show) {
		if (show)
			noDataViewGroup.setVisibility(View.VISIBLE);
			
		else
			noDataViewGroup.setVisibility(View.GONE);
	}

	protected abstract BaseAdapter getDataAdapter(Context context, List<MobilitaItem> datalist);
	protected abstract int getLayoutId();
	protected abstract String getDataXmlUrl();
	protected abstract IMobilitaXmlParser getParser();
	protected abstract Runnable getDataProcessRunnable();
	protected abstract void setupLayout();
	
	protected class DataHandler extends Handler {
		
		public DataHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			
			Logger.debug(TAG, "message intercepted");

			// The dialog opened in startDataThread is closed first, on success and on failure.
			progressDialog.dismiss();
			if (msg.arg1 == Utils.SUCCESS) {

				parsingOk = true;
				// When the fragment is not visible the layout step is skipped, but the parsed data
				// stays in dataList and the next onResume downloads again.
				if (isVisible()) {
					setupGeneralLayout();
				}

			} else {
				// getActivity is null once the fragment is detached, so the toast is shown only
				// with a live, visible fragment; the no-data panel is shown in any case.
				Context ctx = getActivity();
				if(ctx != null && isVisible())
					Utils.showToastShort(ctx, ctx.getString(R.string.error_laoding_items));
				showNoData(true);
			}
		}
	}

}
