/*
 * Lists restricted traffic zones, one row per ZtlItem, showing only the toponym in
 * txt_ztl_nome_ztl of mobilita_ztl_giorno_item. Rows are inflated only when none is recycled and
 * keep their TextView in a ViewHolder tag.
 */
package it.matrix.comunediroma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.ZtlItem;

import java.util.List;

public class MobilitaZtlGiornoAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference from the constructor, so changes the caller makes to this list show up
	 * here after the list view refreshes.
	 */
	private List<ZtlItem> mListZtl;

	public MobilitaZtlGiornoAdapter(Context ctx, List<ZtlItem> listZtl) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
		mListZtl = listZtl;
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
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// The name is written on every bind, so a recycled row always shows the current zone.
		holder.tvNomeZtl.setText(ztl.getToponimo());
		return convertView;
	}

	private static class ViewHolder {
		TextView tvNomeZtl;
		TextView tvSituazioneZtl;

	}

}
