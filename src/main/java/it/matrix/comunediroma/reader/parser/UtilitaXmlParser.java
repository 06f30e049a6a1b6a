/*
 * Offers two separate parses over HTTP, one for a list of utilities and one for a single detail
 * record. Each call builds the URL, runs a new SAXHelper with a fresh handler, and stores the
 * result in a field. The matching getter then returns that field. Getters return null until the
 * corresponding parse has completed.
 */
package it.matrix.comunediroma.reader.parser;

import android.content.Context;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.UtilitaDettaglioItem;
import it.matrix.comunediroma.reader.UtilitaItem;
import it.matrix.comunediroma.utility.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class UtilitaXmlParser
{

    /**
     * Overwritten by each parse call; one instance is not meant for concurrent calls.
     */
    private URL parsingUrl;

    private SAXHelper sax;

    private ArrayList<UtilitaItem> itemList;
    private UtilitaDettaglioItem utilitaDettaglioItem;
    private Context context;


    public UtilitaXmlParser(Context ctx)
    {
        context = ctx;
    }

    public ArrayList<UtilitaItem> getItemList()
    {
        return itemList;
    }
    public UtilitaDettaglioItem getUtilitaDettaglioItem()
    {
        return utilitaDettaglioItem;
    }

    public void parseUtilitaXml(String url)
        throws ParserException
    {
      
        try
        {
            // A malformed string is logged and rethrown with the resource message plus the URL,
            // before any network access.
            parsingUrl = new URL(url);
        }
        catch (MalformedURLException e)
        {
            Logger.error(getClass().getName(), context.getString(R.string.url_error), e);
            throw new ParserException(context.getString(R.string.url_error) + url, e);
        }
        sax = new SAXHelper();

        UtilitaRSSHandler dataHandler = new UtilitaRSSHandler();
        // A ParserException from fetching or parsing propagates unchanged, and itemList keeps
        // whatever value it had before.
        sax.parseContent(dataHandler, parsingUrl);
    
        itemList = dataHandler.getItemList();
      
        
    }

    public void parseUtilitaDettaglioXml(String url)
        throws ParserException
    {
        
        try
        {
            parsingUrl = new URL(url);
        }
        catch (MalformedURLException e)
        {
            Logger.error(getClass().getName(), context.getString(R.string.url_error), e);
            throw new ParserException(context.getString(R.string.url_error) + url, e);
        }
        sax = new SAXHelper();

        UtilitaDettaglioRssHandler dataHandler = new UtilitaDettaglioRssHandler();
        sax.parseContent(dataHandler, parsingUrl);
    
        // Stays null when the document never closes a channel element.
        utilitaDettaglioItem = dataHandler.getUtilitaDettaglioItem();
    }
}
