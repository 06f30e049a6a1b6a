/*
 * Adapts a list of CiceromaItem to a list view with one text row per item, reusing inflated rows
 * through a ViewHolder kept in each row's tag.
 */
package it.matrix.comunediroma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.CiceromaItem;

import java.util.List;

/**
 * One row per Ciceroma category, showing its name.
 */
public class CiceromaCategorieAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; changes to the caller's list appear after
	 * notifyDataSetChanged.
	 */
	private List<CiceromaItem> itemList;
	private LayoutInflater inflater;

	public CiceromaCategorieAdapter(List<CiceromaItem> itemList, Context context) {
		this.itemList = itemList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position, not the CiceromaItem.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			// Inflated without a parent, so layout attributes on the row's root are not applied.
			view = inflater.inflate(R.layout.ciceroma_categorie_row, null);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.cice_cat_row_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Runs for new and recycled rows alike, so a reused row always shows the name at this
		// position.
		holder.name.setText(itemList.get(position).getName());

		return view;
	}

	private static class ViewHolder {
		TextView name;
	}

}
