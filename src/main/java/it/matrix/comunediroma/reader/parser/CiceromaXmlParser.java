/*
 * Parses the XML at a given URL into CiceromaItem objects by running a CiceromaRSSHandler through
 * SAXHelper. Any failure is logged and turned into a ParserException whose message ends with the
 * URL.
 */
package it.matrix.comunediroma.reader.parser;

import android.content.Context;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.CiceromaItem;
import it.matrix.comunediroma.utility.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class CiceromaXmlParser
{

	private Context context;
	private URL parsingUrl;

	private SAXHelper sax;

	// costruttore
	public CiceromaXmlParser(Context context)
	{
		this.context = context;
	}

	/**
	 * A fresh SAXHelper and handler are made on every call, so results from an earlier call do not
	 * carry over.
	 */
	public ArrayList<CiceromaItem> parseXml(String urlToParse) throws ParserException
	{
		try
		{
			this.parsingUrl = new URL(urlToParse);
			this.sax = new SAXHelper();
			CiceromaRSSHandler ciceromaHandler = new CiceromaRSSHandler();

			this.sax.parseContent(ciceromaHandler, parsingUrl);

			return ciceromaHandler.getItemList();

		}
		catch (MalformedURLException e)
		{
			// A malformed URL is reported with the url_error text followed by the URL.
			Logger.error(this.getClass().getName(), context.getString(R.string.url_error), e);
			throw new ParserException(context.getString(R.string.url_error) + urlToParse, e);
		}
		catch (Exception exc)
		{
			// Any other failure is logged with url_error but thrown with a fixed Italian message
			// plus the URL, keeping the original exception as the cause.
			Logger.error(this.getClass().getName(), context.getString(R.string.url_error), exc);
			throw new ParserException("Errore nel parsing dell'item ciceroma" + urlToParse, exc);
		}

	}
}
