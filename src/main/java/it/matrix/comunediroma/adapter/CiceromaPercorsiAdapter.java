/*
 * Adapts a list of CiceromaItem to rows showing each route's name, summary and estimated duration.
 * Rows are recycled, and their child views are cached in a ViewHolder stored as the row's tag.
 * getItem and getItemId both return the position itself, so callers index the list themselves.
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

public class CiceromaPercorsiAdapter extends BaseAdapter {
	private List<CiceromaItem> itemList;
	private Context context;
	private LayoutInflater inflater;
	
	public CiceromaPercorsiAdapter(Context context, List<CiceromaItem> itemList) {
        this.itemList = itemList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
	}
	
	@Override
    public int getCount() {
        return itemList.size();
    }

	@Override
    public Object getItem(int i) {
        return i;
    }
	
	@Override
    public long getItemId(int i) {
        return i;
    }
	
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// Child lookups happen only for freshly inflated rows. A recycled row reuses the holder in
		// its tag, so every row must come from the same layout.
		if (view == null) {
            view = inflater.inflate(R.layout.ciceroma_percorsi_row, null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.percorso_name);
            holder.description = (TextView) view.findViewById(R.id.percorso_descr);
            holder.durata = (TextView) view.findViewById(R.id.percorso_durata);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
		
		CiceromaItem item = itemList.get(position);
		holder.name.setText(item.getName());
		holder.description.setText(item.getSummary());
		holder.durata.setText(getDurataFromattata(item.getTempoStimato()));
		
		return view;
	}

	
	private static class ViewHolder {
        TextView name;
        TextView durata;
        TextView description;
    }


	/**
	 * Prefixes the raw value without any parsing. For example, "2 ore" becomes "itinerario di
	 * circa 2 ore", and null becomes "itinerario di circa null".
	 */
	private String getDurataFromattata(String tempoStimato) {
		StringBuilder sb = new StringBuilder("itinerario di circa ");
		sb.append(tempoStimato);
		return sb.toString();
	}
}
