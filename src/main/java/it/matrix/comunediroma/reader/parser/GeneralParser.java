package it.matrix.comunediroma.reader.parser;

import android.content.Context;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.CategoryRSS;
import it.matrix.comunediroma.reader.RSSFeed;
import it.matrix.comunediroma.utility.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 
 * Classe che esegue il parsing dell'XML invocando il parser corrispondente.
 * 
 *
 */
public abstract class GeneralParser
{
    private Context ctx;

    private RSSFeed feedContatti = null;
	private RSSFeed myRssFeed = null;
	private RSSFeed feedTicker = null;

    /**
     * Every parse method overwrites these fields, so parse calls on one instance must not overlap.
     */
    private URL parsingUrl = null;
    private SAXHelper sax;
    private ArrayList<CategoryRSS> categoryList;

    /**
     * 
     * Il costruttore deve ricevere il Context per poter estrarre le
     * risorse dai file resources.
     * 
     * 
     * @param ctx
     */
    public GeneralParser(Context ctx)
    {
        this.ctx = ctx;
    }

    /**
     * Metodo per parsing delle categorie delle località
     * 
     * @throws ParserException
     */
    public void parsingCategory (String url) throws ParserException
    {
        try
        {
            parsingUrl = new URL(url);
        }
        catch (MalformedURLException e)
        {
            // A malformed URL becomes a ParserException whose message ends with the URL, and no
            // cause is attached.
            throw new ParserException(ctx.getString(R.string.url_error) + url);
        }
        sax = new SAXHelper();
        CategoryHandler myCategoryHandler = new CategoryHandler();
        sax.parseContent(myCategoryHandler, parsingUrl);
        // Stays null until parsingCategory has completed.
        categoryList = myCategoryHandler.getCategory();
    }

    public ArrayList<CategoryRSS> getCategoryList()
    {
        return categoryList;
    }
    
    
    /**
     * Metodo di parsing degli elementi richiesti tramite l'handler
     * restituito da getItemHandler().
     * 
     * @throws ParserException
     */
    public void parsingFeed (String url) throws ParserException
    {
        try
        {
            parsingUrl = new URL(url);
        }
        catch (MalformedURLException e)
        {
            // A malformed URL is logged and ends the parse.
            Logger.error("Err URL", "" + url);
            e.printStackTrace();
            throw new ParserException(ctx.getString(R.string.url_error) + url, e);
        }
        sax = new SAXHelper();
        RSSHandler myRSSHandler = getItemHandler();
        sax.parseContent(myRSSHandler, parsingUrl);
        // setRssFeed can later replace this same field.
        myRssFeed = myRSSHandler.getFeed();
    }

    public void setRssFeed (RSSFeed rssFeed)
    {
        myRssFeed = rssFeed;
    }

    public RSSFeed getRssFeed ()
    {
        return myRssFeed;
    }

    
    /**
     * Uses the same handler as parsingFeed but keeps its result separately, in feedTicker.
     */
    public void ParsingNewsTicker (String url) throws ParserException
    {

        try
        {
            parsingUrl = new URL(url);
        }
        catch (MalformedURLException e)
        {
            throw new ParserException(url + " " + "non corretta", e);
        }
        sax = new SAXHelper();
        RSSHandler myRSSHandler = getItemHandler();
        sax.parseContent(myRSSHandler, parsingUrl);
        feedTicker = myRSSHandler.getFeed();
    }

    public RSSFeed getFeedTicker ()
    {
        return feedTicker;
    }
    
    
    
    public void parsingContatti (String url) throws Exception
    {

        try
        {
            parsingUrl = new URL(url);
        }
        catch (MalformedURLException e)
        {
            throw new ParserException(ctx.getString(R.string.url_error) + url, e);
        }
        sax = new SAXHelper();
        RSSHandler myRSSHandler = getItemHandler();
        sax.parseContent(myRSSHandler, parsingUrl);
        feedContatti = myRSSHandler.getFeed();
    }

    public RSSFeed getContatti ()
    {
        return feedContatti;
    }
    

    /**
     * Implementare l'handler SAX corrispondente che includera' la sola logica di parsing da 
     * utilizzare quando si riceve il file XML.
     */
    protected abstract RSSHandler getItemHandler();

}
