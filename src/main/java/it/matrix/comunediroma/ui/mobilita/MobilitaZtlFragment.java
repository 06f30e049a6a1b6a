/*
 * Shows the ZTL calendar: each resume downloads and parses the calendar XML on a worker thread,
 * and DataHandler, on the main thread, fills the update date, sets a fresh adapter and restores
 * the selected day toggle. Each day toggle leads to onClick, which maps the toggle's view id to a
 * day position and loads that day's ZTL list. Tapping an item with an image URL opens
 * DettaglioLuogoActivity. lastDaySelected holds the checked toggle's view id (0 for none); onPause
 * saves it in MobilitaSession and onResume reads it back.
 */
package it.matrix.comunediroma.ui.mobilita;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.matrix.comunediroma.MainActivity;
import it.matrix.comunediroma.R;
import it.matrix.comunediroma.adapter.MobilitaZtlGiornoAdapterBeta;
import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.reader.ZtlItem;
import it.matrix.comunediroma.reader.parser.ZTLCalendarioItem;
import it.matrix.comunediroma.reader.parser.ZtlXmlParser;
import it.matrix.comunediroma.session.MobilitaSession;
import it.matrix.comunediroma.ui.ciceroma.DettaglioLuogoActivity;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;
import it.matrix.comunediroma.utility.ZtlUtility;

import java.util.List;

public class MobilitaZtlFragment extends Fragment implements FlowManager.UIPage, View.OnClickListener {
	private static final String TAG = MobilitaZtlFragment.class.getSimpleName();
	protected MainActivity mainActivity;

	private TextView tvDatiAggiornatiAl;
	protected ListView listViewZtl;
	private MobilitaZtlGiornoAdapterBeta ztlAdapter;
	protected ProgressDialog progressDialog;
	protected ZTLCalendarioItem calendarioItem;
	protected DataHandler handler;
	protected View fragmentView;
	private ToggleButton btnGiornoOggi;
	/**
	 * Set true on success and never reset in this class.
	 */
	private boolean parsingOk;
	protected ImageView noDataView;
	protected ViewGroup daysContainer;
	protected FlowManager.UIActionListener itemSelectionListener;
	/**
	 * Set by the refresh button so the next day click leaves the previous toggle checked; onClick
	 * clears it again.
	 */
	private boolean fromUpdate = false;
	/**
	 * View id of the checked day toggle, not a day index; 0 means none.
	 */
	private int lastDaySelected = 0;
	private ImageButton btnAggiornaDati;
	private ViewGroup noDataViewGroup;
	private Button btnReload;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mainActivity = (MainActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new DataHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateView()");
		super.onCreateView(inflater, container, savedInstanceState);

		fragmentView = inflater.inflate(R.layout.mobilita_ztl_giorni_fragment_beta, container, false);
		daysContainer = (ViewGroup) fragmentView.findViewById(R.id.ztl_days_container);
		listViewZtl = (ListView) fragmentView.findViewById(R.id.dataListViewIdZtl);
		noDataView = (ImageView) fragmentView.findViewById(R.id.imageViewNoData);
		btnAggiornaDati = (ImageButton) fragmentView.findViewById(R.id.btn_ztl_aggiornadati);
		tvDatiAggiornatiAl = (TextView) fragmentView.findViewById(R.id.tv_ztl_datiaggiornatial);
		btnGiornoOggi = (ToggleButton) fragmentView.findViewById(R.id.btn_ztl_oggi);

		btnGiornoOggi.setOnClickListener(this);
		noDataViewGroup = (ViewGroup) fragmentView.findViewById(R.id.no_data_viewgroup);
		btnReload = (Button) fragmentView.findViewById(R.id.reload);

		btnReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startDataThread();
			}
		});
		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The load starts first, but its message is handled later on the same main thread, so
		// setupGeneralLayout already sees the day restored on the next line.
		startDataThread();
		lastDaySelected = MobilitaSession.getInstance().getLastDaySelected();
	}

	@Override
	public void onDestroyView() {
		Logger.debug(TAG, "onDestroyView()");
		super.onDestroyView();
		// Dismissed with the view, then cleared so the handler can tell that the view is gone.
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		fragmentView = null;
		daysContainer = null;
		noDataView = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the day before unchecking its toggle and resetting to 0, so the next resume
		// restores it from the session.
		MobilitaSession.getInstance().setLastDaySelected(lastDaySelected);
		if (lastDaySelected != 0) {
			ToggleButton dayToggle = (ToggleButton) fragmentView.findViewById(lastDaySelected);
			dayToggle.setChecked(false);
			lastDaySelected = 0;
		}

	}

	@Override
	public void setListener(FlowManager.UIActionListener listener) {
		itemSelectionListener = listener;
	}

	protected void notifyAction(String value) {
		if (itemSelectionListener != null)
			itemSelectionListener.notifyUIAction(value);
		else
			Logger.error(TAG, "Nessun listener impostato");
	}

	protected void startDataThread() {
		if (mainActivity.isOnline()) {
			// Dismissing the earlier dialog keeps repeated reloads from stacking dialogs.
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = ProgressDialog.show(mainActivity, "", "Caricamento in corso ...", true);
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Written from the worker thread; read on the main thread only after the
						// message.
						calendarioItem = new ZtlXmlParser(mainActivity).parseXml(getUrl());
						Logger.debug(TAG, "calendario recuperato--->" + calendarioItem);
						notifyMessage(Utils.SUCCESS, "ok");
					} catch (Throwable th) {
						Logger.error(TAG, "errore nel recupero dei dati ", th);
						notifyMessage(Utils.ERROR, "ok");
					}

				}

				private void notifyMessage(int esito, String text) {
					Message msg = handler.obtainMessage();
					msg.arg1 = esito;
					handler.sendMessage(msg);
				}

			});
			thread.start();
		} else {
			Logger.debug(TAG, "Non c'e' connessione....");
			showNoData(true);
			daysContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a fresh adapter on each successful load, so the old day list is dropped. If there is
	 * no saved day, today's button is used and its id recorded. performClick runs onClick, which
	 * loads that day's list, and also flips the toggle's state, so setChecked(true) afterwards
	 * forces it checked.
	 */
	protected void setupGeneralLayout() {
		if (parsingOk) {
			Logger.debug(TAG, "parsing ok, istanzio listView e adapter");
			String dataCreazione = this.calendarioItem.getDataCreazione();
			if (dataCreazione != null) {
				tvDatiAggiornatiAl.setText(Utils.renderDate(dataCreazione.trim()));
				tvDatiAggiornatiAl.setSelected(true);
			} else {
				tvDatiAggiornatiAl.setText("");
				tvDatiAggiornatiAl.setSelected(false);
			}
			ztlAdapter = new MobilitaZtlGiornoAdapterBeta(mainActivity);
			listViewZtl.setAdapter(ztlAdapter);
			// A null calendar, a missing day list and an empty one all show no data.
			if (calendarioItem == null || calendarioItem.getGiornoList() == null || calendarioItem.getGiornoList().isEmpty()) {
				showNoData(true);
				daysContainer.setVisibility(View.GONE);
			} else {
				daysContainer.setVisibility(View.VISIBLE);
				showNoData(false);
				if (lastDaySelected != 0) {
					Logger.debug(TAG, "" + lastDaySelected);
					ToggleButton dayToggle = (ToggleButton) fragmentView.findViewById(lastDaySelected);
					dayToggle.performClick();
					dayToggle.setChecked(true);
				} else {
					Logger.debug(TAG, "" + lastDaySelected);
					btnGiornoOggi.performClick();
					btnGiornoOggi.setChecked(true);
					lastDaySelected = btnGiornoOggi.getId();
				}

			}
		} else {
			showNoData(true);
		}
		// Runs after both branches and re-registers the button listeners on each call.
		setupLayout();
	}

	private void setupLayout() {
		btnAggiornaDati.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Redraws the adapter with its current list before reloading; fromUpdate keeps the
				// old toggle checked when the restore click arrives.
				fromUpdate = true;
				ztlAdapter.notifyDataSetChanged();
				startDataThread();

			}
		});

		// Every toggle in the ZtlUtility table reports to this fragment's onClick.
		for (int i = 0; i < ZtlUtility.days_buttons_ref.length; i++) {
			int ref = ZtlUtility.days_buttons_ref[i];
			fragmentView.findViewById(ref).setOnClickListener(this);
		}
	}

	/**
	 * For example, with toggle A selected, a click on B unchecks A (unless fromUpdate), records B
	 * and loads the list at getDayPosition(B). A second click on A while A is selected would
	 * uncheck it, so it is set checked again.
	 */
	@Override
	public void onClick(View v) {
		int idRef = v.getId();
		if (lastDaySelected == idRef) {
			((ToggleButton) fragmentView.findViewById(lastDaySelected)).setChecked(true);
		} else if (lastDaySelected != 0) {
			if (!fromUpdate) {
				ToggleButton dayToggle = (ToggleButton) fragmentView.findViewById(lastDaySelected);
				dayToggle.setChecked(false);
			}
		}
		lastDaySelected = idRef;
		// The calendar's day list must have an entry at the position mapped from the toggle id.
		final List<ZtlItem> listZtl = this.calendarioItem.getGiornoList().get(ZtlUtility.getDayPosition(idRef)).getListZtl();
		ztlAdapter.setList(listZtl);
		ztlAdapter.notifyDataSetChanged();
		if (lastDaySelected != 0)
			listViewZtl.setSelection(0);

		// Replaced on each day click, so taps index into the list captured for the day shown.
		listViewZtl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ZtlItem ztlItem = listZtl.get(position);
				// Items with an empty image URL ignore the tap.
				if (!Utils.isEmptyString(ztlItem.getUrlZtlImage()))
					loadImage(ztlItem.getUrlZtlImage());
			}

		});
		fromUpdate = false;
	}

	protected void loadImage(String imgUrl) {
		Intent intent = new Intent(mainActivity, DettaglioLuogoActivity.class);
		// The image address travels to the detail activity under the "image.url" extra.
		intent.putExtra("image.url", imgUrl);
		startActivity(intent);
	}

	private String getUrl() {
		return getActivity().getString(R.string.mobilita_ztl_url);
	}

	protected class DataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Logger.debug(TAG, "message intercepted");
			// the dialog is cleared when the view is destroyed during loading
			if (progressDialog != null)
				progressDialog.dismiss();
			if (msg.arg1 == Utils.SUCCESS) {
				parsingOk = true;
				// parsingOk is recorded even when the fragment is not visible, but the layout is
				// only rebuilt while it is.
				if (isVisible())
					setupGeneralLayout();
			} else {
				Context ctx = getActivity();
				if (ctx != null && isVisible()) {
					Utils.showToastShort(ctx, ctx.getString(R.string.error_laoding_items));
				}
				showNoData(true);
			}
		}
	}

	/**
	 * Only the no-data group changes here; callers hide daysContainer themselves where needed.
	 */
	private void showNoData(boolean show) {
		if (show)
			noDataViewGroup.setVisibility(View.VISIBLE);
		else
			noDataViewGroup.setVisibility(View.GONE);
	}

}
