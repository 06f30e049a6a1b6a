package it.matrix.comunediroma.reader.parser;

import android.content.Context;

/**
 * Effettua il prelevamento del feed rss per le news da inserire nella lista
 * delle news.
 */
public class NewsRSSXmlParser
    extends GeneralParser
{
    public NewsRSSXmlParser( Context ctx )
    {
        super(ctx);
    }

    /**
     * Returns a new handler on each call, so feed state never carries over from one parse to the
     * next.
     */
    @Override
    protected RSSHandler getItemHandler()
    {
        return new NewsRSSHandler();
    }
}
