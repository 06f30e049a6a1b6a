/*
 * Abstract base for list screens that download an XML list and show it. On each resume, and on
 * each reload tap, startDataThread checks the connection, shows a progress dialog and parses the
 * URL from getDataXmlUrl on a new thread into dataList. The thread posts a SUCCESS or ERROR code
 * to DataHandler, which runs on the main thread. On success, setupGeneralLayout binds the subclass
 * adapter and then calls the subclass setupLayout; offline or failed loads show the no-data group
 * instead. Subclasses report clicks through notifyAction to the listener given by setListener.
 */
package it.matrix.comunediroma.ui.ciceroma;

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
import android.widget.LinearLayout;
import android.widget.ListView;

import it.matrix.comunediroma.MainActivity;
import it.matrix.comunediroma.R;
import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.reader.CiceromaItem;
import it.matrix.comunediroma.reader.parser.CiceromaXmlParser;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

import java.util.ArrayList;

public abstract class CiceromaBaseFragment extends Fragment implements FlowManager.UIPage
{

    private static final String TAG = "CiceromaBaseFragment";
    protected MainActivity mainActivity;
    protected View fragmentView;
    protected ListView listView;
    protected ViewGroup noDataViewGroup;
    private LinearLayout containerData;
    /**
     * Replaced wholesale by the worker thread on each load; subclasses index into it from click
     * listeners, so it must be the list the adapter was built from.
     */
    protected ArrayList<CiceromaItem> dataList = new ArrayList<CiceromaItem>();
    protected CiceromaXmlParser xmlParser;
    protected DataHandler handler;
    protected ProgressDialog progressDialog;
    /**
     * Reset to false when a load starts and set true only by a SUCCESS message; setupGeneralLayout
     * binds an adapter only when it is true.
     */
    protected boolean parsingOk;
    private BaseAdapter dataAdapter;
    private Button btnReload;
    protected FlowManager.UIActionListener itemSelectionListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Built here rather than at field time because the parser needs the activity, which
        // onAttach has already stored.
        xmlParser = new CiceromaXmlParser(mainActivity);
        // A Handler made with no Looper argument binds to the creating thread's Looper, here the
        // main thread, so handleMessage may touch views.
        handler = new DataHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.debug(TAG, "onCreateView()");
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(getLayoutId(), container, false /* attachToRoot */);

        // The subclass layout from getLayoutId must contain all four of these ids, or the casts
        // and the listener call below fail.
        containerData =  (LinearLayout)fragmentView.findViewById(R.id.ciceromaDataContainer);
        listView = (ListView)fragmentView.findViewById(R.id.dataListViewId);
        noDataViewGroup = (ViewGroup)fragmentView.findViewById(R.id.no_data_viewgroup);
        btnReload = (Button)fragmentView.findViewById(R.id.reload);
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDataThread();
            }
        });
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again on every resume, so coming back to the screen reloads it.
        startDataThread();
    }

    @Override
    public void onDestroyView()
    {
        Logger.debug(TAG, "onDestroyView()");
        super.onDestroyView();
        // The dialog is tied to the activity window and is closed here so it does not outlive the
        // view.
        if(progressDialog != null)
            progressDialog.dismiss();

        // DataHandler checks fragmentView for null to tell whether these views still exist when a
        // late message arrives.
        fragmentView = null;
        listView = null;
        noDataViewGroup = null;
        containerData = null;

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // startDataThread dereferences mainActivity, so loads can only start while the fragment is
        // attached.
        mainActivity = null;
    }

    @Override
    public void setListener(FlowManager.UIActionListener listener) {
        itemSelectionListener = listener;
    }

    /**
     * Forwards a flow action code to the listener; with no listener set, the action is dropped and
     * only an error is logged.
     */
    protected void notifyAction(String actionCode)
    {

        if(itemSelectionListener != null)
        {
            itemSelectionListener.notifyUIAction(actionCode);
        }
        else{
            Logger.error(TAG, "Nessun listener impostato");
        }
    }

    /**
     * Runs after a successful load while visible; setupLayout is called even when parsingOk is
     * false.
     */
    protected void setupGeneralLayout()
    {
        if(parsingOk)
        {
            Logger.debug(TAG,"parsing ok, istanzio listView e adapter");
            dataAdapter = getDataAdapter(mainActivity,dataList);
            listView.setAdapter(dataAdapter);
            // A null or empty result hides both the data container and the no-data group, so the
            // screen shows neither a list nor the offline message.
            if(dataList == null || dataList.isEmpty())
            {
                noDataViewGroup.setVisibility(View.GONE);
                containerData.setVisibility(View.GONE);
            }else {
                containerData.setVisibility(View.VISIBLE);
                noDataViewGroup.setVisibility(View.GONE);
            }
            dataAdapter.notifyDataSetChanged();
        }
        setupLayout();
    }

    /**
     * Builds the adapter for the freshly parsed list; called once per successful load.
     */
    abstract protected BaseAdapter getDataAdapter(Context context, ArrayList<CiceromaItem> items);

    /**
     * Hook for subclass header views and click listeners, called after the adapter is bound.
     */
    abstract protected void setupLayout();

    abstract protected int getLayoutId();

    /**
     * Called on the worker thread, so it may only read values that are already set.
     */
    abstract protected String getDataXmlUrl();

    protected void startDataThread()
    {
        // Offline, no thread or dialog is started and the no-data group is shown at once.
        if(mainActivity.isOnline())
        {
            parsingOk = false;
            // Closing any earlier dialog keeps a reload tap during a running load from stacking
            // dialogs.
            if(progressDialog != null)
                progressDialog.dismiss();
            progressDialog = ProgressDialog.show(mainActivity, "", "Caricamento in corso ...", true);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Written from the worker thread; the main thread reads it only after the
                        // handler message arrives.
                        dataList = xmlParser.parseXml(getDataXmlUrl());
                        Logger.debug(TAG,"lista recuperata--->" + dataList);
                        notifyMessage(Utils.SUCCESS,"ok");
                    } catch (Throwable e) {
                        Logger.error(TAG, "errore nel recupero dei dati ",e);
                        notifyMessage(Utils.ERROR,"ok");
                    }
                }
                // Only the outcome code reaches the handler, carried in arg1.
                private void notifyMessage(int esito, String errorString) {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = esito;
                    handler.sendMessage(msg);
                }
            });

            thread.start();
        }else
        {
            Logger.debug(TAG,"Non c'e' connessione....");
            noDataViewGroup.setVisibility(View.VISIBLE);
            containerData.setVisibility(View.GONE);
        }
    }
    /**
     * Handles the worker's outcome message on the main thread.
     */
    protected class DataHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Logger.debug(TAG, "message intercepted");
            progressDialog.dismiss();
            if(msg.arg1 == Utils.SUCCESS)
            {
                parsingOk = true;
                // When the fragment is not visible, the parsed list is kept but not bound; the
                // next resume starts a new load that resets parsingOk.
                if(isVisible())
                {
                    setupGeneralLayout();
                }
            }else
            {
                // getActivity is null after detach, so the toast is only shown while attached and
                // visible.
                Context ctx = getActivity();
                if(ctx != null && isVisible())
                    Utils.showToastShort(ctx, ctx.getString(R.string.error_laoding_items));
                // The views are gone once the user has left; the next resume loads again.
                if(fragmentView != null)
                {
                    noDataViewGroup.setVisibility(View.VISIBLE);
                    containerData.setVisibility(View.GONE);
                }
            }

        }
    }
}
