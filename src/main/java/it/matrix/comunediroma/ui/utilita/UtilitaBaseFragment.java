/*
 * Shared base for list screens that download an XML feed and show its items in a ListView.
 * Subclasses supply the layout, parser, handler, adapter, feed URL, optional footer and
 * post-processing through the abstract hooks. onCreate builds the parser and handler, onCreateView
 * binds the views, and startThread launches a ThreadUtilita with the URL, parser and handler. When
 * a UtilitaDataHandler gets a success message while the fragment is visible, it sets parsingOk and
 * calls setupListLayout, which reads the parsed items from the same parser and fills the list.
 * User actions leave through notifyAction to the listener set by setListener.
 */
package it.matrix.comunediroma.ui.utilita;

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
import it.matrix.comunediroma.reader.UtilitaItem;
import it.matrix.comunediroma.reader.parser.UtilitaXmlParser;
import it.matrix.comunediroma.thread.ThreadUtilita;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class UtilitaBaseFragment extends Fragment implements FlowManager.UIPage {
	
	/**
	 * Built from the runtime class, so log lines from subclasses carry the subclass name, unlike
	 * the fixed TAG below.
	 */
	private final String LOG_TAG = this.getClass().getSimpleName();
	
	protected MainActivity mainActivity;
	protected View fragmentView;
	protected ListView listView;
	protected BaseAdapter dataAdapter;
	protected ArrayList<UtilitaItem> dataList;
	protected UtilitaXmlParser xmlParser;
	protected Handler itemListHandler;
	protected Handler dataHandler;
	protected ImageView noDataView;	
	protected ViewGroup noDataViewGroup;
	protected View footerView;
	protected ProgressDialog progressDialog;
	protected FlowManager.UIActionListener itemSelectionListener;
	/**
	 * Set true only by UtilitaDataHandler after a successful parse while visible, and reset to
	 * false at each startThread; setupListLayout reads the parser's list only when it is true.
	 */
	protected boolean parsingOk;
	
	protected static final String TAG = "UtilitaBaseFragment";

	private Button btnReload;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		Logger.debug(TAG, "onCreate");
		super.onCreate(pSavedInstanceState);
		
		// Both hooks run here, after onAttach and before onCreateView, so subclass implementations
		// can use the activity but not the views. A UtilitaDataHandler built here with no looper
		// argument binds to the main thread's looper, so its handleMessage runs on the UI thread.
		xmlParser = getItemParser();
		itemListHandler = getDataHandler();
		
	}
	

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		
		super.onCreateView(pInflater, pContainer, pSavedInstanceState);
				
		Logger.debug(TAG, "onCreateView");
		
		fragmentView = pInflater.inflate(getLayoutXmlId(), pContainer, false);
		
		// listView, the no-data group and the reload button are looked up by fixed ids and used
		// without null checks, so every subclass layout must contain them.
		listView = (ListView) fragmentView.findViewById(R.id.listRssItem);
		
		noDataView = (ImageView) fragmentView.findViewById(R.id.imageViewNoData);
		noDataViewGroup = (ViewGroup) fragmentView.findViewById(R.id.no_data_viewgroup);
		
		btnReload = (Button) fragmentView.findViewById(R.id.reload);
		// The reload button reruns the whole download, which also resets parsingOk and replaces
		// any open progress dialog.
		btnReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { startThread();}
		});
		
		Logger.debug(TAG, "onCreateView finished");
		
		
		return fragmentView;
		
	}

	public void onActivityCreated (Bundle pSavedInstanceState) {
		Logger.debug(TAG, "onActivityCreated");
		super.onActivityCreated(pSavedInstanceState);
	}
	
	
	protected void startThread() {
		Logger.verbose(LOG_TAG, "Parte il thread ricezione dati utilita'");		
		// Offline, no thread starts and the no-data group is shown instead; mainActivity must be
		// attached here, as it is used directly.
		if(mainActivity.isOnline()) {
			parsingOk=false;
			// Dismissing a previous dialog first keeps repeated reloads from stacking dialogs.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}			
			progressDialog = ProgressDialog
			.show(mainActivity, "", "Caricamento in corso ...", true);
			Logger
			.verbose(LOG_TAG, "Creazione del progress dialog");
			// The worker gets the same parser instance that setupListLayout later reads, so both
			// sides share its item list.
			ThreadUtilita threadUtilita = new ThreadUtilita(getDataXmlUrl(), xmlParser, itemListHandler);
			threadUtilita.start();
		}
		else {			
			showNoData(true);
			Logger.debug(TAG, "Non c'e' connessione....");
		}				
	}
	
	 public void onResume() {
	        super.onResume();
	     }
	
	 @Override
		 public void onAttach(Activity activity) {
			 Logger.verbose(TAG, "onAttach()");
			 super.onAttach(activity);
			 // The cast requires the host to be a MainActivity; the reference supplies isOnline,
			 // the progress dialog owner and the adapter context.
			 mainActivity = (MainActivity) activity;
	 }
	
	 @Override
		 public void onDetach() {
			 Logger.verbose(TAG, "onDetach()");
			 super.onDetach();
			 mainActivity = null;
		 }

	 @Override
		 public void onDestroyView() {
			 super.onDestroyView();
			 // Closes a dialog left open by a download that has not yet reported back.
			 if (progressDialog != null) {
				 progressDialog.dismiss();
			 }
			 fragmentView = null;
			 listView = null;
			 noDataView = null;
			 footerView = null;
		 }
	 
	 protected void setupListLayout(){
		if(parsingOk){			
			dataList = xmlParser.getItemList();		
			
			Logger.debug(getClass().getName(), "lista recuperata--->"+dataList);
			
			// Removing the previous footer before adding the new one keeps repeated loads from
			// piling up footers.
			if(footerView!=null)
				listView.removeFooterView(footerView);
			
			footerView = getListFooterView();
			
			if(footerView!=null){
				listView.addFooterView(footerView);
			}
			
			// A null or empty list still gets an adapter, so the ListView drops the previous
			// items, but the list is hidden behind the no-data group.
			if (dataList != null && !dataList.isEmpty()) {
				
				Logger.debug(getClass().getName(), "runnable?--->"+getDataProcessRunnable());
				
				listView.setVisibility(View.VISIBLE);
				showNoData(false);
				
				
				// The optional subclass runnable runs before the adapter is built, so it can
				// change dataList first.
				if(getDataProcessRunnable()!=null)
					getDataProcessRunnable().run();
				
				dataAdapter = getItemAdapter(mainActivity, dataList);						
				listView.setAdapter(dataAdapter);
				dataAdapter.notifyDataSetChanged();				
			} 
			else {
				dataAdapter = getItemAdapter(mainActivity, dataList);						
				listView.setAdapter(dataAdapter);
				showNoData(true);
				listView.setVisibility(View.GONE);
			}
		}
		
		// Runs on every call, even when parsingOk is false and the list was left untouched.
		setupLayout();
	 }
	 protected abstract int getLayoutXmlId();
	 
	 protected abstract View getListFooterView();
	 
	 protected abstract UtilitaXmlParser getItemParser();
	 
	 protected abstract Handler getDataHandler();
	 
	 protected abstract BaseAdapter getItemAdapter(Context context, List<UtilitaItem> itemList);
	 
	 protected abstract String getDataXmlUrl();
	 
	 protected abstract Runnable getDataProcessRunnable();
	 
	 protected abstract void setupLayout();
	 
	 /**
	  * Result handler for subclasses to return from getDataHandler; it closes the progress dialog
	  * that startThread opened, then either fills the list or shows the error state.
	  */
	 protected class UtilitaDataHandler extends Handler{
    	
        public void handleMessage(Message msg) {
        	
        	Logger.debug(TAG, "message intercepted");
        	progressDialog.dismiss();
        	
        	// arg1 == 1 means the data was parsed successfully
        	if (msg.arg1 == Utils.SUCCESS) {
        		 showNoData(false);

        		// Only a visible fragment sets parsingOk and builds the list; a success that
        		// arrives while hidden leaves parsingOk false.
        		if (isVisible()) {        			
        			parsingOk = true;
        			setupListLayout();
        		}

        	} 
        	else {
        		Context ctx = getActivity();
        		
        		// The toast needs an attached activity and a visible fragment, but the no-data
        		// group is shown either way.
        		if (ctx!=null && isVisible()) {
        			Utils.showToastShort(ctx, ctx.getString(R.string.error_laoding_items));
        		}
        		
        		showNoData(true);
        		

        	}
        }
    }	 
	
	/**
	 * Toggles only noDataViewGroup; callers handle the list's own visibility.
	 */
	private void showNoData(boolean showNoDataInfo){
		 if (showNoDataInfo) {
				noDataViewGroup.setVisibility(View.VISIBLE);
			} else {
				noDataViewGroup.setVisibility(View.GONE);
			}		
	 }
	 

		
  //listener

	public void setListener (FlowManager.UIActionListener listener) {
		itemSelectionListener = listener;
	}
	
	/**
	 * Forwards an action name to the flow listener; with no listener set, the action is dropped
	 * and an error is logged.
	 */
	protected void notifyAction(String actionName) {
		
		if (itemSelectionListener != null) {
			itemSelectionListener.notifyUIAction(actionName);
		}
		else {
			Logger.error(LOG_TAG, "Nessun listener impostato");
		}
	}
	
}
