/*
 * Makes GeneralParser parse every feed with EventiRSSHandler.
 */
package it.matrix.comunediroma.reader.parser;

import android.content.Context;

public class EventiRSSXmlParser extends GeneralParser
{
	public EventiRSSXmlParser(Context ctx)
	{
		super(ctx);
	}

	@Override
	protected RSSHandler getItemHandler()
	{
		return new EventiRSSHandler();
	}
}
