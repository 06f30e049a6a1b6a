/*
 * Configures the generic ItemListFragment for events by supplying its parser, adapter, layout and
 * category feed URL. All of these are factory hooks, and a new parser and adapter are created on
 * each call.
 */
package it.matrix.comunediroma.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.adapter.EventiAdapter;
import it.matrix.comunediroma.reader.RSSItem;
import it.matrix.comunediroma.reader.parser.EventiRSSXmlParser;
import it.matrix.comunediroma.reader.parser.GeneralParser;
import it.matrix.comunediroma.session.EventiSession;
import it.matrix.comunediroma.session.ItemSession;

import java.util.List;

public class EventiListFragment  extends ItemListFragment
{
	
	@Override
	protected GeneralParser getItemParser()
	{
		return new EventiRSSXmlParser(getActivity());
	}
	
	@Override
	protected ItemSession getSession()
	{
		// This is the same singleton that EventiDetailFragment returns, so the list and the detail
		// page share the list, category and position.
		return EventiSession.getInstance();
	}
	
	@Override
	protected BaseAdapter getItemAdapter(Context ctx, List<RSSItem> listItem)
	{
		return new EventiAdapter(ctx, listItem);
	}
	
	@Override
	protected int getFragmentLayoutURL()
	{
		return R.layout.eventi_list_fragment_layout;
	}
	
	@Override
	protected String getCategoryXMLURL()
	{
		return getString(R.string.urlEventiCategory);
	}
}
