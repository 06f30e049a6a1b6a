/*
 * Turns a bikesharing XML feed into a list of MobilitaItem entries. parseXml builds a URL from the
 * string, hands a fresh MobilitaBikesharingHandler to a new SAXHelper, which fetches and parses
 * the content, and then returns the handler's collected list. Every failure reaches the caller as
 * a ParserException carrying the URL.
 */
package it.matrix.comunediroma.reader.parser;

import android.content.Context;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.MobilitaBikesharingItem;
import it.matrix.comunediroma.reader.MobilitaItem;
import it.matrix.comunediroma.utility.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Parser per il bikesharing.
 */
public class MobilitaBikesharingParser
    implements IMobilitaXmlParser
{
    /**
     * Used only to read localized error text from the app resources when logging or building
     * exception messages.
     */
    private Context context;

    /**
     * Costruttore.
     * 
     * @param context
     *            Contesto android.
     */
    public MobilitaBikesharingParser( Context context )
    {
        super();
        this.context = context;
    }

    @Override
    public List<MobilitaItem> parseXml(String url)
        throws ParserException
    {
        try
        {
            // A string with no valid protocol fails here with MalformedURLException, before any
            // network access, and is handled by the first catch.
            URL parsingUrl = new URL(url);
            SAXHelper saxHelper = new SAXHelper();
            MobilitaBikesharingHandler handler = new MobilitaBikesharingHandler();
            // Runs synchronously: it returns only after the whole document has been read and every
            // handler callback has run.
            saxHelper.parseContent(handler, parsingUrl);
            // Holds one entry per closed item element, in document order; a feed with no item
            // elements yields an empty list, not null.
            return handler.getItemList();
        }
        catch (MalformedURLException e)
        {
            Logger.error(getClass().getName(), context.getString(R.string.url_error), e);
            throw new ParserException(context.getString(R.string.url_error) + url, e);
        }
        catch (Exception e)
        {
            Logger.error(getClass().getName(), context.getString(R.string.url_error), e);
            throw new ParserException("Errore nel parsing dell'item bikesharing" + url, e);
        }
    }

    private List<MobilitaItem> getStubbedList()
    {
        List<MobilitaItem> stubbedList = new ArrayList<MobilitaItem>();
        MobilitaBikesharingItem item = new MobilitaBikesharingItem();
        item.setName("Popolo");
        item.setBiciDisponibili("2");
        item.setBiciTotali("12");
        item.setLatitudine("41.9102");
        item.setLongitudine("12.4766");
        stubbedList.add(item);

        item = new MobilitaBikesharingItem();
        item.setName("Venezia");
        item.setBiciDisponibili("2");
        item.setBiciTotali("12");
        item.setLatitudine("41.8956");
        item.setLongitudine("12.4827");
        stubbedList.add(item);

        item = new MobilitaBikesharingItem();
        item.setName("Porpolo");
        item.setBiciDisponibili("2");
        item.setBiciTotali("12");
        item.setLatitudine("41.9102");
        item.setLongitudine("12.4766");
        stubbedList.add(item);

        item = new MobilitaBikesharingItem();
        item.setName("AAAPopolo");
        item.setBiciDisponibili("2");
        item.setBiciTotali("12");
        item.setLatitudine("41.9102");
        item.setLongitudine("12.4766");
        stubbedList.add(item);
        return stubbedList;
    }
}
