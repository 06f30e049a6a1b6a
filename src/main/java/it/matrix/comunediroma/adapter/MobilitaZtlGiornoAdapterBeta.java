/*
 * Lists restricted traffic zones with their active time bands. The list starts empty and is
 * replaced through setList. For each zone, getView writes the toponym, picks the active or
 * inactive icon by whether the zone has any bands, and rebuilds the band lines inside the
 * ztl_fasce_container layout.
 */
package it.matrix.comunediroma.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.ZtlItem;

import java.util.ArrayList;
import java.util.List;

public class MobilitaZtlGiornoAdapterBeta extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so the list view shows no rows until setList supplies data.
	 */
	private List<ZtlItem> mListZtl = new ArrayList<ZtlItem>();

	public MobilitaZtlGiornoAdapterBeta(Context ctx) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Swaps the reference only; the list view refreshes only after notifyDataSetChanged is called.
	 */
	public void setList(List<ZtlItem> listZtl) {
		this.mListZtl = listZtl;
	}

	@Override
	public int getCount() {
		return mListZtl.size();
	}

	@Override
	public Object getItem(int position) {
		return mListZtl.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		ViewHolder holder;
		ZtlItem ztl = mListZtl.get(pos);

		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mobilita_ztl_giorno_item,
					null);
			holder.tvNomeZtl = (TextView) convertView
					.findViewById(R.id.txt_ztl_nome_ztl);
			holder.llFasceContainer = (LinearLayout) convertView
					.findViewById(R.id.ztl_fasce_container);
			holder.ivZtlImage = (ImageView) convertView.findViewById(R.id.ztlImage);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.tvNomeZtl.setText(ztl.getToponimo());
		// Band views from the row's previous zone are removed before new ones are added.
		holder.llFasceContainer.removeAllViews();
		
		// A zone with at least one band gets the active icon and an empty band list gets the
		// inactive one, matching the text that buildFasce writes.
		if(ztl.getFasce().size() !=0 ){
			
			holder.ivZtlImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icona_ztl_attiva));
			
		} else {
			holder.ivZtlImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icona_ztl_disattiva));
		}
		buildFasce(holder.llFasceContainer, ztl.getFasce());
		return convertView;
	}

	/**
	 * With no bands, adds a single white "DISATTIVA" line. Otherwise adds one white single-line
	 * TextView per band, in order. Each of these is set selected, because a MARQUEE ellipsize
	 * scrolls only while its view is selected, so long band texts scroll instead of being cut off.
	 */
	private void buildFasce(LinearLayout llFasceContainer, List<String> fasce) {

		int size = fasce.size();
		if (size == 0) {
			TextView t = new TextView(mContext);
			t.setTextColor(Color.WHITE);

			t.setText("DISATTIVA");
			t.setTextSize(12);
			llFasceContainer.addView(t);
		}
		else {
			for (int i = 0; i < size; i++) {
				TextView t = new TextView(mContext);
				t.setTextColor(Color.WHITE);
				t.setSingleLine(true);
				t.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				t.setSelected(true);
				t.setText(fasce.get(i));
				t.setTextSize(12);
				llFasceContainer.addView(t);
			}
		}
	}

	private static class ViewHolder {
		TextView tvNomeZtl;
		LinearLayout llFasceContainer;
		ImageView ivZtlImage;

	}

	/**
	 * Every row reports itself enabled, so each one can be clicked.
	 */
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

}
