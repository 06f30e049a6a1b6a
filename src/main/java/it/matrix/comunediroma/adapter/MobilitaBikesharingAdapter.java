/*
 * Lists bike-sharing points from a list of MobilitaItem, casting each element to
 * MobilitaBikesharingItem. Each row shows the point's name, its available-bike count, and its
 * distance when one is set. Unlike the other adapters, the constructor takes the list first and
 * the context second. Rows are recycled, with their three text views cached in a ViewHolder tag.
 * getItem and getItemId return the position rather than the element, so callers read the list
 * directly.
 */
package it.matrix.comunediroma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.MobilitaBikesharingItem;
import it.matrix.comunediroma.reader.MobilitaItem;
import it.matrix.comunediroma.utility.Utils;

import java.util.List;

public class MobilitaBikesharingAdapter extends BaseAdapter {

    private List<MobilitaItem> itemList;

    private LayoutInflater inflater;
    private Context context;

    public MobilitaBikesharingAdapter(List<MobilitaItem> mBikeshare, Context ctx) {
        itemList = mBikeshare;
        context = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
		
		/*
		 * convertView e' la vecchia view che viene riciclata, in modo da
		 * impedire la creazione di una nuova view se quella vecchia non e'
		 * piu' utilizzata
		 */
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mobilita_bikesharing_row, null);

            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.bike_point_name);
            holder.biciclette = (TextView) convertView.findViewById(R.id.bike_available);
            holder.distanza = (TextView) convertView.findViewById(R.id.bike_point_distance);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each element must be a MobilitaBikesharingItem, or this cast throws ClassCastException.
        MobilitaBikesharingItem bikeshare = (MobilitaBikesharingItem) itemList.get(position);

        holder.name.setText(bikeshare.getName());
        // Marking the view as selected is what lets a TextView configured for marquee scroll a
        // long name.
        holder.name.setSelected(true);
        // The available count is a String shown verbatim, so it must not be an int, which setText
        // would treat as a resource id.
        holder.biciclette.setText(bikeshare.getBiciDisponibili());

        // A null distance hides the field. Visibility is set in both branches because recycled
        // rows carry the previous row's state.
        if (bikeshare.getDistanza() != null) {
            holder.distanza.setText(Utils.renderDistance(bikeshare.getDistanza()));
            holder.distanza.setVisibility(View.VISIBLE);
        } else {
            holder.distanza.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Combines the two counts into a bracketed label, e.g. "3" and "10" give "( 3 su 10 )".
     */
    private String getFormattedStringBiciDisponibili(String biciDisponibili, String biciTotali) {
        StringBuilder sb = new StringBuilder("( ");
        sb.append(biciDisponibili).append(" su ");
        sb.append(biciTotali).append(" )");
        return sb.toString();
    }

    private static class ViewHolder {
        TextView name;
        TextView biciclette;
        TextView distanza;
    }

}
