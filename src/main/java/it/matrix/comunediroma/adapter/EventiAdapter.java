/*
 * Renders a list of RSSItem as event rows. Each element is cast to EventiItem and shown with a
 * thumbnail, a trimmed title and summary, an optional address with a pin icon, an optional
 * formatted date, and a distance when the user's location is known. Row views are recycled and
 * their children cached in a ViewHolder tag. Optional parts are shown or hidden explicitly on each
 * bind, so a reused row does not keep another event's layout. Distance comes from PositionManager,
 * using the item's latitude and longitude strings.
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
import it.matrix.comunediroma.geolocalization.PositionManager;
import it.matrix.comunediroma.reader.EventiItem;
import it.matrix.comunediroma.reader.RSSItem;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

import java.util.List;

public class EventiAdapter extends BaseAdapter {
	
	Context context;
	private LayoutInflater mInflater;
	
	private List<RSSItem> listItems;
	
	private AQuery aq;
	
	public EventiAdapter(Context context, List<RSSItem> objects) {
		this.context = context;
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_eventi_item_row, null);

			holder = new ViewHolder();
			holder.imageSmall = (ImageView) convertView.findViewById(R.id.itemImage);
			holder.listTitle = (TextView) convertView.findViewById(R.id.itemTitle);
			holder.listSummary = (TextView) convertView.findViewById(R.id.itemSummary);
			holder.itemDistance = (TextView) convertView.findViewById(R.id.itemDistance);
			
			holder.itemAddress = (TextView) convertView.findViewById(R.id.itemIndirizzo);
			holder.itemDate = (TextView) convertView.findViewById(R.id.itemData);
			holder.pinIndirizzo = (ImageView) convertView.findViewById(R.id.pinIndirizzo);
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every element must really be an EventiItem, or this cast throws ClassCastException.
		EventiItem item = (EventiItem) listItems.get(position);
		
		aq.id(holder.imageSmall).image(item.getImageSmall());

		String titolo = item.getTitle();
		// trim is called directly, so both title and summary must be non-null.
		holder.listTitle.setText(titolo.trim());
		String sommario = item.getSummary();
		holder.listSummary.setText(sommario.trim());
		
		String indirizzo = item.getIndirizzo();
		// The pin and address are hidden or shown together. They are made visible again explicitly
		// because a recycled row may arrive with them hidden.
		if (Utils.isEmptyString(indirizzo)) {
			holder.pinIndirizzo.setVisibility(View.GONE);
			holder.itemAddress.setVisibility(View.GONE);
		}else{
			holder.pinIndirizzo.setVisibility(View.VISIBLE);
			holder.itemAddress.setVisibility(View.VISIBLE);
			holder.itemAddress.setText(indirizzo);
		}
		String data = item.getDataEvento();
		if (Utils.isEmptyString(data)) {
			holder.itemDate.setVisibility(View.GONE);
		} else {
			holder.itemDate.setVisibility(View.VISIBLE);
			// The raw date string is shown through Utils.formatDate only when it is non-empty;
			// otherwise the date view is hidden.
			holder.itemDate.setText(Utils.formatDate(data));
		}
		
		// Non-empty coordinates are parsed with Double.parseDouble, so non-numeric text throws
		// NumberFormatException. For example, lat "41.9" and lon "12.5" give a distance from
		// PositionManager, formatted by Utils.renderDistance. Missing coordinates blank the text.
		if (PositionManager.getInstance().getUserLocation(context) != null) {
			Logger.debug("EventiAdapter", item.getTitle() + ": lat = " + item.getLat() + "; lon = " + item.getLon());
			if (! Utils.isEmptyString(item.getLat()) && !Utils.isEmptyString(item.getLon())) {
				Float distance = PositionManager.getInstance().getDistanceFromUserPosition(Double.parseDouble(item.getLat()),
						Double.parseDouble(item.getLon()));
				holder.itemDistance.setText(Utils.renderDistance(distance));
			} else {
				holder.itemDistance.setText("");
			}
		}
		
		return convertView;
	}

	static class ViewHolder {
		ImageView imageSmall;
		TextView itemDistance;
        TextView listTitle;
        TextView listSummary;
        TextView itemDate;
        ImageView pinIndirizzo;
        TextView itemAddress;
    }

}
