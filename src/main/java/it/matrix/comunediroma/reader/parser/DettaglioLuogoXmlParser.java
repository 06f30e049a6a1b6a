/*
 * Loads one place detail from a URL. parseDettaglioLuogoXml builds the URL, runs a
 * DettaglioLuogoHandler through SAXHelper and keeps the handler's result. getDettaglioLuogoItem
 * returns that result, and returns null before any parse.
 */
package it.matrix.comunediroma.reader.parser;

import android.content.Context;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.DettaglioLuogoItem;
import it.matrix.comunediroma.utility.Logger;

import java.net.MalformedURLException;
import java.net.URL;

public class DettaglioLuogoXmlParser
{
	private URL parsingUrl;
	private SAXHelper sax;
	private DettaglioLuogoItem dettaglioLuogoItem;
	private Context context;

	public DettaglioLuogoXmlParser(Context context)
	{
		this.context = context;
	}

	/**
	 * Metodo per parsing del dettaglio del luogo
	 * 
	 * @throws ParserException
	 */
	public void parseDettaglioLuogoXml(String url) throws ParserException
	{
		try
		{
			parsingUrl = new URL(url);
		}
		catch (MalformedURLException e)
		{
			Logger.error(getClass().getName(), context.getString(R.string.url_error), e);
			// The message is the url_error resource text followed by the URL, and the
			// MalformedURLException is kept as the cause.
			throw new ParserException(context.getString(R.string.url_error) + url, e);
		}
	
		sax = new SAXHelper();
		DettaglioLuogoHandler dataHandler = new DettaglioLuogoHandler();
		sax.parseContent(dataHandler, parsingUrl);
		// Null when the document had no item element.
		dettaglioLuogoItem = dataHandler.getDettaglioLuogo();
	}

	public DettaglioLuogoItem getDettaglioLuogoItem()
	{
		return dettaglioLuogoItem;
	}
}
