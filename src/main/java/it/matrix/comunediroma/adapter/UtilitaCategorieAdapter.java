/*
 * Adapts UtilitaItem objects to list rows that show each item's name, reusing rows through a
 * ViewHolder kept in the row's tag.
 */
package it.matrix.comunediroma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.UtilitaItem;

import java.util.List;

/**
 * One row per utility category, showing its name.
 */
public class UtilitaCategorieAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * The caller's list itself, not a copy; getCount and getView read it live.
	 */
	private List<UtilitaItem> itemList;

	public UtilitaCategorieAdapter(Context context, List<UtilitaItem> itemList) {
		this.itemList = itemList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position, not the UtilitaItem.
		return i;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// First use of a row: inflate it without a parent and cache the name view; recycled rows
		// reuse the cached holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.utilita_categorie_row, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.utilitaCategoryNameId);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Set on every call, so a recycled row never shows the previous item's name.
		viewHolder.name.setText(itemList.get(position).getName());

		return convertView;
	}

	private static class ViewHolder {
		TextView name;
	}

}
