/*
 * Extends RSSHandler so each feed item is an EventiItem and also records latitude, longitude,
 * address and event date.
 */
package it.matrix.comunediroma.reader.parser;

import it.matrix.comunediroma.reader.EventiItem;
import it.matrix.comunediroma.reader.RSSItem;

import org.xml.sax.SAXException;

public class EventiRSSHandler extends RSSHandler
{
	private static final String TAG_LATITUDINE = "latitudine";
	private static final String TAG_LONGITUDINE = "longitudine";
	private static final String TAG_INDIRIZZO = "indirizzo";
	private static final String TAG_DATA_EVENTO = "data_evento";

	public EventiRSSHandler()
	{
		super();
	}

	@Override
	protected RSSItem createRSSItemInstance()
	{
		// The unchecked cast in endElement depends on this method creating EventiItem objects.
		return new EventiItem();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// The base handler processes the tag first, and the event-specific fields are read
		// afterwards.
		super.endElement(uri, localName, qName);

		EventiItem eventiItem = (EventiItem) item;

		// Tag names match case-insensitively, and each value is trimmed and skipped when
		// currentValue is null.
		if(localName.equalsIgnoreCase(TAG_LATITUDINE))
		{
			if(currentValue != null)
			{
				eventiItem.setLat(currentValue.toString().trim());
			}
		}

		else if(localName.equalsIgnoreCase(TAG_LONGITUDINE))
		{
			if(currentValue != null)
			{
				eventiItem.setLon(currentValue.toString().trim());
			}
		}

		if(localName.equalsIgnoreCase(TAG_INDIRIZZO))
		{
			if(currentValue != null)
			{
				eventiItem.setIndirizzo(currentValue.toString().trim());
			}
		}

		else if(localName.equalsIgnoreCase(TAG_DATA_EVENTO))
		{
			if(currentValue != null)
			{
				eventiItem.setDataEvento(currentValue.toString().trim());
			}
		}
	}
}
