/*
 * Backs a paged list of utility places: each row shows a name, an address and, when known, a
 * distance formatted by Utils.renderDistance. The adapter reads directly from the list given to
 * its constructor, and addItemsForPagination appends later pages to that same list. Rows are
 * inflated once and their TextViews are kept in a ViewHolder tag.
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
import it.matrix.comunediroma.utility.Utils;

import java.util.List;

public class UtilitaListaPerCategoriaAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * This is the caller's own list object, not a copy, so it must accept addAll and is changed
     * whenever a page is added.
     */
    private List<UtilitaItem> itemList;

    public UtilitaListaPerCategoriaAdapter(Context context, List<UtilitaItem> listaUtilita) {
        this.itemList = listaUtilita;
        this.inflater = LayoutInflater.from(context);
    }
    
  	/**
  	 * Appends to the end of the list without notifying, so new rows appear only after
  	 * notifyDataSetChanged is called.
  	 */
  	public void addItemsForPagination(List<UtilitaItem> listToAdd) {
		
		this.itemList.addAll(listToAdd);
		
	}


    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int i) {
        return itemList.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the other adapters here, the id is the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.utilita_lista_per_categoria_row, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.utilitaNameId);
            // Selection is set once at inflation; a TextView with a marquee ellipsize scrolls only
            // while selected.
            viewHolder.name.setSelected(true);
            viewHolder.indirizzo = (TextView) convertView.findViewById(R.id.utilitaIndirizzoId);
            viewHolder.distanza = (TextView) convertView.findViewById(R.id.utilitaDistanzaId);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UtilitaItem item = itemList.get(position);

        viewHolder.name.setText(item.getName());
        viewHolder.indirizzo.setText(item.getIndirizzo());
        // A null distance hides the view with GONE, so it takes no space. Otherwise the view is
        // made visible again, which matters for a recycled row that was hidden before.
        if (item.getDistanza() != null) {
            viewHolder.distanza.setText(Utils.renderDistance(item.getDistanza()));
            viewHolder.distanza.setVisibility(View.VISIBLE);
        }
        else {
        	viewHolder.distanza.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView indirizzo;
        TextView distanza;
    }
}
