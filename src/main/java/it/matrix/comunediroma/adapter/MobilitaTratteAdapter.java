/*
 * Supplies the rows for the segments of a route. The list starts empty and is replaced through
 * setListTratte. For each segment, getView joins its descriptions into one name, shows the travel
 * time in minutes unless the time is unknown, turns the traffic state into text and lets
 * PercorrenzaArrow choose the traffic image.
 */
package it.matrix.comunediroma.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.ItinerarioItem.Tratta;
import it.matrix.comunediroma.reader.parser.ItinerariXmlParser.TRAFFICO_ENUM;
import it.matrix.comunediroma.utility.PercorrenzaArrow;
import it.matrix.comunediroma.utility.Utils;
import it.matrix.comunediroma.utility.Utils.TimeDescriptor;

import java.util.ArrayList;
import java.util.List;

public class MobilitaTratteAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts as an empty list, so getCount returns 0 until setListTratte is called.
	 */
	private List<Tratta> mListTratte = new ArrayList<Tratta>();

	public MobilitaTratteAdapter(Context ctx) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Replaces the reference without calling notifyDataSetChanged, so a list that is already
	 * showing redraws only when that method is called.
	 */
	public void setListTratte(List<Tratta> listTratte) {
		this.mListTratte = listTratte;
	}

	@Override
	public int getCount() {
		return mListTratte.size();
	}

	@Override
	public Object getItem(int position) {
		return mListTratte.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		ViewHolder holder;
		Tratta tratta = mListTratte.get(pos);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.mobilita_percorrenza_tratta_item, null);

			holder.ivTraffico = (ImageView) convertView
					.findViewById(R.id.iv_tratta_traffico);
			holder.tvNomeTratta = (TextView) convertView
					.findViewById(R.id.txt_percorreza_nome_tratta);
			holder.tvTempoTraffico = (TextView) convertView
					.findViewById(R.id.txt_percorrenza_tempi_tratta);
			holder.tvTempoTrafficoLabel = (TextView) convertView
					.findViewById(R.id.tv_tempo_percorrenza_tratta_label);
			// Bold is applied once, at inflation, because the typeface stays on the recycled
			// TextView.
			holder.tvNomeTratta.setTypeface(null, Typeface.BOLD);
			holder.tvStatusTraffico = (TextView) convertView
					.findViewById(R.id.tv_percorrenza_tratta_status_traffico);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		buildNomeTratta(holder.tvNomeTratta, tratta.getDescrizioni());
		// The state enum's name is shown as is, except that for non_disponibile the underscore
		// becomes a space, giving "non disponibile".
		String statoTraffico = tratta.getStato().toString();
		if (statoTraffico.equals(TRAFFICO_ENUM.non_disponibile.toString())) {
			statoTraffico = statoTraffico.replace("_", " ");
		}

		buildTempoPercorrenza(tratta, holder);
		PercorrenzaArrow.setTrafficImage(holder.ivTraffico, tratta.getStato());
		holder.tvStatusTraffico.setText(statoTraffico);
		return convertView;
	}

	/**
	 * Joins the descriptions with " - ": ["A", "B", "C"] becomes "A - B - C". An empty list leaves
	 * nomeTratta null, which is what setText receives.
	 */
	private void buildNomeTratta(TextView tvNomeTratta,
			List<String> listDescrizioni) {

		int lenght = listDescrizioni.size();
		String nomeTratta = null;
		for (int i = 0; i < lenght; i++) {
			String descrizione = listDescrizioni.get(i);

			if (i == 0) {
				nomeTratta = descrizione;
			} else {
				nomeTratta = nomeTratta + " - " + descrizione;
			}
		}
		tvNomeTratta.setText(nomeTratta);
	}

	private void buildTempoPercorrenza(Tratta tratta, ViewHolder holder) {
		// Both "0" and "-1" count as no time, so both the number and its "min" label are blanked.
		if (tratta.getTempoPercorrenza().equals("0")
				|| tratta.getTempoPercorrenza().equals("-1")) {
			holder.tvTempoTraffico.setText("");
			holder.tvTempoTrafficoLabel.setText("");
		} else {
			holder.tvTempoTraffico.setText(getMinute(tratta));
			holder.tvTempoTrafficoLabel.setText("min");
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException on a non-numeric time, and only renderTime's
	 * time field is shown.
	 */
	private CharSequence getMinute(Tratta tratta) {
		TimeDescriptor timeDescriptor = Utils.renderTime(Integer
				.parseInt(tratta.getTempoPercorrenza()));
		return String.valueOf(timeDescriptor.time);
	}

	private static class ViewHolder {
		ImageView ivTraffico;
		TextView tvTempoTraffico;
		TextView tvNomeTratta;
		TextView tvTempoTrafficoLabel;
		TextView tvStatusTraffico;
	}

}
