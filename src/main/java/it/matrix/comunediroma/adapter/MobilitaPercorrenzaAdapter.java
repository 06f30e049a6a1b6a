/*
 * Supplies rows of travel routes to an Android list, one row per element of the list passed to the
 * constructor. getView inflates mobilita_percorrenza_item only when no recycled view is offered,
 * keeps its child views in a ViewHolder stored as the view's tag, and then fills the row on every
 * call. Filling clears and rebuilds the description lines, writes the travel time and hands the
 * route's traffic value to the PercorrenzaArrow. Each element is cast to ItinerarioItem, so a list
 * element of another MobilitaItem type makes getView throw ClassCastException.
 */
package it.matrix.comunediroma.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.ItinerarioItem;
import it.matrix.comunediroma.reader.MobilitaItem;
import it.matrix.comunediroma.utility.PercorrenzaArrow;
import it.matrix.comunediroma.utility.Utils;
import it.matrix.comunediroma.utility.Utils.TimeDescriptor;

import java.util.List;

public class MobilitaPercorrenzaAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<MobilitaItem> mListItinerari;

	public MobilitaPercorrenzaAdapter(Context ctx,
			List<MobilitaItem> listItinerari) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
		mListItinerari = listItinerari;
	}

	@Override
	public int getCount() {
		return mListItinerari.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItinerari.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// The list is typed as MobilitaItem, but every row is read as an ItinerarioItem.
		ItinerarioItem itinerario = (ItinerarioItem) mListItinerari
				.get(position);

		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mobilita_percorrenza_item,
					null);

			holder.arrow = (PercorrenzaArrow) convertView
					.findViewById(R.id.percorrenzaArrow);
			holder.tvTempoPercorrenza = (TextView) convertView
					.findViewById(R.id.tv_tempo_percorrenza_itinerario);
			holder.llDescrizioniContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_itinerario_descrizioni_container);
			holder.llTempoContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_tempo_percorrenza_container);
			holder.tvTempoPercorrenzaLabel = (TextView) convertView
					.findViewById(R.id.tv_tempo_percorrenza_itinerario_label);

			convertView.setTag(holder);

		} else
			holder = (ViewHolder) convertView.getTag();

		// A recycled row still holds the previous route's description views, so they are removed
		// before the new ones are added.
		holder.llDescrizioniContainer.removeAllViews();
		buildDescrizioniContainer(itinerario, holder);

		// The arrow is cleared before the time is written and before its traffic value is set.
		holder.arrow.removeAllViews();
		buildTempoPercorrenza(itinerario, holder);

		holder.arrow.setTraffico(itinerario.getTraffico());

		return convertView;
	}

	private void buildTempoPercorrenza(ItinerarioItem itinerario,
			ViewHolder holder) {
		// "-1" marks a route with no known time: both the number and its "min" label are blanked
		// so a recycled row shows no stale value.
		if (!itinerario.getTempoPercorrenza().equals("-1")) {
			holder.tvTempoPercorrenza.setText(getMinute(itinerario));
			holder.tvTempoPercorrenzaLabel.setText("min");
		} else {
			holder.tvTempoPercorrenza.setText("");
			holder.tvTempoPercorrenzaLabel.setText("");
		}
	}

	/**
	 * Parses the stored time as an int, passes it to Utils.renderTime and returns only the time
	 * field of the result; a value that is not an integer throws NumberFormatException.
	 */
	private CharSequence getMinute(ItinerarioItem itinerario) {
		TimeDescriptor timeDescriptor = Utils.renderTime(Integer
				.parseInt(itinerario.getTempoPercorrenza()));
		return String.valueOf(timeDescriptor.time);
	}

	private void buildDescrizioniContainer(ItinerarioItem itinerario,
			ViewHolder holder) {
		// Adds one bold TextView per description string, in list order, so an empty list leaves
		// the container empty.
		for (String desc : itinerario.getDescrizioni()) {
			TextView tvDescrizione = new TextView(mContext);
			tvDescrizione.setTypeface(null, Typeface.BOLD);
			tvDescrizione.setTextColor(mContext.getResources().getColor(
					R.color.roma_rosso_testo_titolo));
			tvDescrizione.setText(desc);
			holder.llDescrizioniContainer.addView(tvDescrizione);
		}
	}

	private static class ViewHolder {
		PercorrenzaArrow arrow;
		TextView tvTempoPercorrenza;
		LinearLayout llDescrizioniContainer;
		LinearLayout llTempoContainer;
		TextView tvTempoPercorrenzaLabel;
	}
}
