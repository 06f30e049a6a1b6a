/*
 * Binds each CiceromaLuogoItem stop to a row showing its title, its description with HTML markup
 * removed, the visit duration, the address and a remote image. Rows are recycled through a
 * ViewHolder kept in the view tag, so lookups run once per inflated row. Images are loaded through
 * one AQuery instance created with the adapter. getItem and getItemId return the position rather
 * than the item.
 */
package it.matrix.comunediroma.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.CiceromaLuogoItem;

import java.util.List;

public class CiceromaTappeAdapter extends BaseAdapter{
    
    private List<CiceromaLuogoItem> itemList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared by all rows and reused on every getView call, bound to the adapter's context.
     */
    private AQuery aq;

    public CiceromaTappeAdapter(Context context, List<CiceromaLuogoItem> itemList) {
        this.itemList = itemList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.aq = new AQuery(context);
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
        if (view == null) {
            view = inflater.inflate(R.layout.ciceroma_tappe_row, null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.tappa_name);
            holder.description = (TextView) view.findViewById(R.id.tappa_descr);
            holder.durata = (TextView) view.findViewById(R.id.tappa_durata);
            holder.indirizzo = (TextView) view.findViewById(R.id.tappa_indirizzo);
            holder.immagine = (ImageView) view.findViewById(R.id.tappa_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        CiceromaLuogoItem item = itemList.get(position);
        holder.name.setText(item.getTitolo());
        // fromHtml parses the markup, and toString drops the styling spans, so "<b>Foro</b>
        // romano" shows as "Foro romano".
        holder.description.setText(Html.fromHtml(item.getDescrizione()).toString());
        // The duration string is concatenated as-is, e.g. "45 minuti" gives "Durata della visita
        // 45 minuti".
        holder.durata.setText("Durata della visita " + item.getDurata());
        holder.indirizzo.setText(item.getIndirizzo());
        // AQuery fetches the image from the item's URL and places it into this row's ImageView.
        aq.id(holder.immagine).image(item.getImgUrl());
        
        return view;
    }
    
    private static class ViewHolder {
        TextView name;
        TextView description;
        TextView durata;
        TextView indirizzo;
        ImageView immagine;
    }


}
