/*
 * Adapts RSSItem objects to list rows with a small image, title and summary, inflating each row
 * once and caching its views in a ViewHolder stored as the row's tag. Images are loaded through
 * AQuery into the row's ImageView on every call to getView.
 */
package it.matrix.comunediroma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.RSSItem;

import java.util.List;

/**
 * News list adapter: small image, title and summary of each item. The caller's list is kept, so
 * items it adds show after notifyDataSetChanged.
 */
public class EfficientBaseAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<RSSItem> listItems;

	/**
	 * One AQuery for the adapter's context, reused for every row's image load.
	 */
	private AQuery aq;

	public EfficientBaseAdapter(Context context, List<RSSItem> objects) {
		mInflater = LayoutInflater.from(context);
		listItems = objects;
		aq = new AQuery(context);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the RSSItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means no row to recycle: inflate it and look up its views once;
		// otherwise the holder from the tag saves the findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_row, null);

			holder = new ViewHolder();
			holder.imageSmall = (ImageView) convertView.findViewById(R.id.itemImage);
			holder.listTitle = (TextView) convertView.findViewById(R.id.itemTitle);
			holder.listSummary = (TextView) convertView.findViewById(R.id.itemSummary);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// position comes from the list view and stays below getCount, that is below
		// listItems.size().
		RSSItem item = listItems.get(position);

		// Set on every bind, so a recycled row does not keep the previous item's image.
		aq.id(holder.imageSmall).image(item.getImageSmall());
		holder.listTitle.setText(item.getTitle());
		holder.listSummary.setText(item.getSummary());

		return convertView;
	}

	static class ViewHolder {
		ImageView imageSmall;
		TextView listTitle;
		TextView listSummary;
	}

}
