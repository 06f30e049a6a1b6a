/*
 * Shows a list of RSSItem objects as rows of the row layout, each with the item's small image
 * loaded through AQuery, its title and its summary. getCount and getItem treat a null list as
 * empty, so the adapter then shows no rows. The adapter keeps only a reference to the caller's
 * list, so changes to that list show up once the adapter is told its data changed.
 */
package it.matrix.comunediroma.news;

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

public class RSSItemAdapter extends BaseAdapter
{
    Context context;
    private List<RSSItem> items;
    private LayoutInflater mInflater;
    private AQuery aq;

    public RSSItemAdapter(Context context, int layoutResourceId, List<RSSItem> items)
    {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.items = items;
        this.aq = new AQuery(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        RSSItem item;
        // A new row is inflated only when no recycled view is passed in; a recycled row keeps its
        // views, and they are filled again below.
        if (row == null)
        {
            mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = mInflater.inflate(R.layout.row, null);
        }
        // Get the data item for this position
        item = this.items.get(position);

        // Lookup view for data population
        ImageView imageSmall = (ImageView) row.findViewById(R.id.itemImage);
        TextView listTitle = (TextView) row.findViewById(R.id.itemTitle);
        TextView listSummary = (TextView) row.findViewById(R.id.itemSummary);

        aq.id(imageSmall).image(item.getImageSmall());

        String title = item.getTitle();
        listTitle.setText(title);

        String description = item.getSummary();
        listSummary.setText(description);

        return row;
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero rows, so getView is never asked for a position in it.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every position reports id 0, so item ids do not tell rows apart.
        return 0;
    }

}
