/*
 * Shows one itinerary's travel segments: an update date, bold description lines, a total travel
 * time in minutes and a list of segments fed to MobilitaTratteAdapter. The first drawing uses the
 * itinerary and position held in MobilitaSession. The reload and refresh buttons parse the
 * itineraries XML on a worker thread into dataList, then post SUCCESS or ERROR to DataHandler. On
 * the main thread, DataHandler either redraws the entry at the saved position or swaps the data
 * container for the no-data group.
 */
package it.matrix.comunediroma.ui.mobilita;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.matrix.comunediroma.MainActivity;
import it.matrix.comunediroma.R;
import it.matrix.comunediroma.adapter.MobilitaTratteAdapter;
import it.matrix.comunediroma.reader.ItinerarioItem;
import it.matrix.comunediroma.reader.MobilitaItem;
import it.matrix.comunediroma.reader.parser.ItinerariXmlParser;
import it.matrix.comunediroma.session.MobilitaSession;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MobilitaPercorrenzaTratteFragment extends Fragment {

	protected static final String TAG = MobilitaPercorrenzaTratteFragment.class.getSimpleName();

	private MainActivity mainActivity;
	private ProgressDialog progressDialog;

	/**
	 * Replaced from the worker thread with the parser result, and read by setupLayout only after
	 * the success message reaches the main thread.
	 */
	protected List<MobilitaItem> dataList = new ArrayList<MobilitaItem>();

	private ListView listView;
	private MobilitaTratteAdapter dataAdapter;

	private DataHandler handler;
	private ViewGroup layout;

	private ImageView noDataView;

	private TextView tvTempoDiPercorrenza;
	private TextView tvDatiAggiornatiAl;
	private TextView tvTempoDiPercorrenzaLabel;

	private Date dateAggiornamento;

	/**
	 * Set true on the first successful load and never reset in this class, so a later failed
	 * reload leaves it true.
	 */
	private boolean parsingOk;

	private ItinerarioItem itinerario;
	private List<ItinerarioItem.Tratta> listTratte;

	/**
	 * Index into the parsed list, copied from the session when the view is created and reused
	 * after every reload.
	 */
	private int posItinerario;

	private LinearLayout llTratteItinerarioContainer;
	private ViewGroup lldataContainer;
	private ViewGroup noDataViewGroup;
	private Button btnReload;
	private ImageButton btnAggiorna;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must be a MainActivity, or this cast throws ClassCastException.
		this.mainActivity = (MainActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate, so the handler binds to the main thread's looper and the worker
		// thread's messages run on the UI thread.
		this.handler = new DataHandler();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		layout = (ViewGroup) inflater.inflate(R.layout.mobilita_percorrenza_tratte_fragment, null);
		listView = (ListView) layout.findViewById(R.id.dataListViewId);
		btnAggiorna = (ImageButton) layout.findViewById(R.id.btn_percorrenza_tratte_aggiornadati);
		noDataView = (ImageView) layout.findViewById(R.id.imageViewNoData);
		tvDatiAggiornatiAl = (TextView) layout.findViewById(R.id.tv_percorrenza_datiaggiornatial);
		tvTempoDiPercorrenza = (TextView) layout.findViewById(R.id.tv_tempo_percorrenza_itinerario);
		tvTempoDiPercorrenzaLabel = (TextView) layout.findViewById(R.id.tv_tempo_percorrenza_itinerario_label);
		llTratteItinerarioContainer = (LinearLayout) layout.findViewById(R.id.ll_itinerario_descrizioni_container);
		lldataContainer = (ViewGroup) layout.findViewById(R.id.data_container);
		noDataViewGroup = (ViewGroup) layout.findViewById(R.id.no_data_viewgroup);

		btnReload = (Button) layout.findViewById(R.id.reload);
		btnReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startDataThread();
			}
		});

		noDataView.setVisibility(View.GONE);
		dataAdapter = new MobilitaTratteAdapter(this.getActivity());

		// refreshLayout below dereferences itinerario, so the session must already hold an
		// itinerary when this view is created.
		posItinerario = MobilitaSession.getInstance().getItinerarioPos();
		itinerario = MobilitaSession.getInstance().getItinerario();

		listView.setAdapter(dataAdapter);
		refreshLayout();

		btnAggiorna.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Hands the adapter an empty list, so the old sections disappear while the reload
				// runs and the itinerario keeps its own.
				listTratte = new ArrayList<ItinerarioItem.Tratta>();
				dataAdapter.setListTratte(listTratte);
				dataAdapter.notifyDataSetChanged();
				startDataThread();
			}
		});

		return layout;
	}

	protected void startDataThread() {
		if (mainActivity.isOnline()) {
			// Indeterminate dialog; DataHandler dismisses it when the worker's message arrives.
			progressDialog = ProgressDialog.show(mainActivity, "", "Caricamento in corso ...", true);
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Catching Throwable turns any failure, errors included, into an ERROR
						// message, so the dialog is always dismissed.
						dataList = new ItinerariXmlParser(mainActivity).parseXml(getDataXmlUrl());
						Logger.debug(TAG, "lista recuperata--->" + dataList);
						notifyMessage(Utils.SUCCESS, "ok");
					} catch (Throwable th) {
						Logger.error(TAG, "errore nel recupero dei dati ", th);
						notifyMessage(Utils.ERROR, "ok");
					}
				}

				// Only arg1 carries the outcome; the text argument is not put into the message.
				private void notifyMessage(int esito, String text) {
					Message msg = handler.obtainMessage();
					msg.arg1 = esito;
					handler.sendMessage(msg);
				}
			});
			thread.start();
		} else {
			Logger.debug(TAG, "Non c'e' connessione....");
			noDataViewGroup.setVisibility(View.VISIBLE);
			lldataContainer.setVisibility(View.GONE);
		}
	}

	protected void setupLayout() {
		if (parsingOk) {
			Logger.debug(TAG, "parsing ok, istanzio listView e adapter");
			// Reuses the session position on the fresh list; a list that no longer reaches it
			// shows no data.
			if (dataList != null && this.posItinerario < dataList.size()) {
				// For example, a saved position of 2 picks the third item from a three-item list,
				// while a two-item list falls to the no-data branch.
				this.itinerario = (ItinerarioItem) this.dataList.get(this.posItinerario);
				refreshLayout();

				lldataContainer.setVisibility(View.VISIBLE);
				noDataViewGroup.setVisibility(View.GONE);
			} else {
				noDataViewGroup.setVisibility(View.VISIBLE);
				lldataContainer.setVisibility(View.GONE);
			}
		}
	}

	private void updateDataAggiornamento() {
		tvDatiAggiornatiAl
				.setText(this.mainActivity.getResources().getString(R.string.aggiornamento_dati_label)
						+ Utils.renderDate(itinerario.getDataCreazione()));
	}

	/**
	 * Header fields are drawn first, then the adapter gets the new segment list; setSelection is
	 * posted so it runs after the list has taken the data change, scrolling back to the top.
	 */
	private void refreshLayout() {
		updateDataAggiornamento();
		buildDescrizioniContainer();
		buildTempoPercorrenza();
		this.listTratte = itinerario.getTratte();
		dataAdapter.setListTratte(listTratte);
		dataAdapter.notifyDataSetChanged();
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(0);
			}
		});
	}

	private void buildTempoPercorrenza() {
		// A time of "-1" blanks both the value and its "min" label.
		if (!itinerario.getTempoPercorrenza().equals("-1")) {
			tvTempoDiPercorrenza.setText(getMinute(itinerario));
			tvTempoDiPercorrenzaLabel.setText("min");
		} else {
			tvTempoDiPercorrenza.setText("");
			tvTempoDiPercorrenzaLabel.setText("");
		}

	}

	/**
	 * parseInt throws NumberFormatException on a non-numeric time; only the descriptor's time
	 * value is returned, and the caller always labels it "min".
	 */
	private CharSequence getMinute(ItinerarioItem itinerario) {
		Utils.TimeDescriptor timeDesc = Utils.renderTime(Integer.parseInt(itinerario.getTempoPercorrenza()));
		return String.valueOf(timeDesc.time);
	}

	private void buildDescrizioniContainer() {
		// Clearing first keeps repeated refreshes from stacking duplicate lines; one bold TextView
		// is then added per description, in list order.
		llTratteItinerarioContainer.removeAllViews();
		for (String desc : itinerario.getDescrizioni()) {
			TextView tvDescrizione = new TextView(this.mainActivity);
			tvDescrizione.setTypeface(null, Typeface.BOLD);
			tvDescrizione.setTextColor(this.mainActivity.getResources().getColor(R.color.roma_rosso_testo_titolo));
			tvDescrizione.setText(desc);
			llTratteItinerarioContainer.addView(tvDescrizione);
		}

	}

	protected String getDataXmlUrl() {
		// Called from the worker thread and reads the URL from a string resource through
		// getActivity().
		return getActivity().getString(R.string.mobilita_itinerari_url);
	}

	protected class DataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Logger.debug(TAG, "message intercepted");
			// progressDialog is assigned before the thread starts, so it is set when the message
			// arrives.
			progressDialog.dismiss();
			if (msg.arg1 == Utils.SUCCESS) {
				parsingOk = true;
				setupLayout();
			} else {
				// The fragment may already be detached when the message arrives, so the toast is
				// skipped without a context; the visibility swap still runs.
				Context ctx = getActivity();
				if (ctx != null)
					Utils.showToastShort(ctx, ctx.getString(R.string.error_laoding_items));

				noDataViewGroup.setVisibility(View.VISIBLE);
				lldataContainer.setVisibility(View.GONE);
			}
		}
	}
}
