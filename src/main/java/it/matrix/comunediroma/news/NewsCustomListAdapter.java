/*
 * Binds a list of RSSItem objects to rows built from the row layout. For each position getView
 * reuses or inflates a row, loads the item's small image through AQuery, and fills in the title
 * and summary text. The list given to the constructor is handed to ArrayAdapter and also kept in a
 * field, and getView reads items from that field.
 */
package it.matrix.comunediroma.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.RSSItem;

import java.util.List;

public class NewsCustomListAdapter extends ArrayAdapter<RSSItem>
{

	private List<RSSItem> listaItem;
	private LayoutInflater inflater;
    private AQuery aq;

	public NewsCustomListAdapter(Context context, int textViewResourceId, List<RSSItem> listaItem)
	{
		super(context, textViewResourceId, listaItem);
		this.inflater = LayoutInflater.from(context);
		this.listaItem = listaItem;
        this.aq = new AQuery(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Inflating with attachToRoot false lets the ListView attach the row itself; a
			// recycled row skips this step and has its children overwritten below.
			convertView = inflater.inflate(R.layout.row, parent, false);
		}

		ImageView imageSmall = (ImageView) convertView.findViewById(R.id.itemImage);
		TextView listTitle = (TextView) convertView.findViewById(R.id.itemTitle);
		TextView listSummary = (TextView) convertView.findViewById(R.id.itemSummary);
		
		aq.id(imageSmall).image(this.listaItem.get(position).getImageSmall());

		String title = listaItem.get(position).getTitle();
		listTitle.setText(title);
		String description = listaItem.get(position).getSummary();
		listSummary.setText(description);

        // Every row returned carries the string tag item, whether it was new or recycled.
        convertView.setTag("item");
		return convertView;
	}

}
