/*
 * Shows an array of day entries in a list, one row per element, writing each entry's name into
 * txt_ztl_giorno of mobilita_ztl_giorni_item. Each row's TextView is cached in a ViewHolder tag,
 * so the layout is inflated only for rows that were not recycled.
 */
package it.matrix.comunediroma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.parser.ZtlGiornoItem;

public class MobilitaZtlAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Each element is cast to ZtlGiornoItem in getView, so another type throws ClassCastException.
	 */
	private Object[] mGiorni;

	public MobilitaZtlAdapter(Context ctx, Object[] giorni) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
		mGiorni = giorni;
	}

	@Override
	public int getCount() {
		return mGiorni.length;
	}

	@Override
	public Object getItem(int position) {
		return mGiorni[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		ZtlGiornoItem giorno = (ZtlGiornoItem) mGiorni[position];

		// Recycled rows reuse the holder from their tag instead of running findViewById again.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mobilita_ztl_giorni_item,
					null);
			holder.giorno = (TextView) convertView
					.findViewById(R.id.txt_ztl_giorno);

			convertView.setTag(holder);

		} else
			holder = (ViewHolder) convertView.getTag();

		holder.giorno.setText(giorno.getNome());

		return convertView;
	}

	private static class ViewHolder {
		TextView giorno;
	}

}
