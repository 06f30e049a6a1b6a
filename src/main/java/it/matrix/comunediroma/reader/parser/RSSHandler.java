package it.matrix.comunediroma.reader.parser;

import it.matrix.comunediroma.reader.RSSFeed;
import it.matrix.comunediroma.reader.RSSItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler per il parsare i feed rss.
 */
public abstract class RSSHandler
    extends DefaultHandler
{
    /**
     * L'item corrente, utilizzato per l'inserimento delle informazioni.
     */
    protected RSSItem item;

    /**
     * Flag per definire l'elemento corrente.
     */
    protected Boolean currentElement = false;

    /**
     * Stringa che conterra' il valore dell'elemento che si sta elaborando.
     */
    protected StringBuilder currentValue = null;

    /**
     * Feed RSS.
     */
    protected RSSFeed feed;

    /**
     * Flag che indica se l'elemento Item sia stato trovato.
     */
    protected boolean itemFound = false;

    /**
     * Metodo che permette la recupero del feed RSS.
     * 
     * @return Il feed RSS.
     */
    public RSSFeed getFeed()
    {
        return feed;
    }

    @Override
    public void startDocument()
        throws SAXException
    {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        this.currentElement = true;
        // The buffer is reset at each start tag, so it holds only the current element's text.
        currentValue = new StringBuilder();

        // channel and item are matched case-sensitively, the other tags ignoring case.
        if (localName.equals("channel"))
        {
            feed = new RSSFeed();
        }
        else if (localName.equals("item"))
        {
            // itemFound is never reset, so once the first item opens, every later title goes to an
            // item and channel-level tags after that are not read.
            itemFound = true;
            item = createRSSItemInstance();
        }
        else if (localName.equalsIgnoreCase("thumbimage"))
        {
            // L'url dell'immagine e' nell'attributo url del nodo.
            item.setImageSmall(attributes.getValue("url"));
        }
        else if (localName.equalsIgnoreCase("enclosure"))
        {
            // L'url dell'immagine e' nell'attributo url del nodo.
            item.setImageLarge(attributes.getValue("url"));
        }
    }

    /**
     * Imposta il valore letto sul feed o sull'item corrente.
     */
    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        currentElement = false;
        // Only a title or lastBuildDate seen before the first item reaches the feed; this requires
        // a channel tag before them, since feed is null until then.
        if (!itemFound)
        {
            if (localName.equalsIgnoreCase("title"))
            {
                feed.setTitle(currentValue.toString());
            }
            else if (localName.equalsIgnoreCase("lastBuildDate"))
            {
                feed.setLastBuildDate(currentValue.toString());
            }
        }
        else
        {
            if (localName.equalsIgnoreCase("title"))
            {
                item.setTitle(currentValue.toString());
            }
            else if (localName.equalsIgnoreCase("summary"))
            {
                item.setSummary(currentValue.toString());
            }
            else if (localName.equalsIgnoreCase("description"))
            {
                item.setDescription(currentValue.toString());
            }
            else if (localName.equalsIgnoreCase("pubdate"))
            {

                item.setPubdate(currentValue.toString());
            }
            else if (localName.equalsIgnoreCase("author"))
            {
                item.setAuthor(currentValue.toString());
            }
            else if (localName.equalsIgnoreCase("item"))
            {

                // The item is added at its end tag, after all of its fields are set.
                feed.addItem(item);
            }
            else if (localName.equalsIgnoreCase("link"))
            {
                // A blank link is ignored and leaves the url unset; otherwise it is stored
                // trimmed.
                String url = currentValue.toString();
                if (url != null && url.trim().length() > 0)
                {
                    item.setUrl(url.trim());
                }
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        // The DefaultHandler call does nothing. Text split across several calls accumulates in the
        // buffer.
        super.characters(ch, start, length);
        currentValue.append(ch, start, length);
    }

    /**
     * Must return a new instance on each call, because every item start tag replaces the current
     * item.
     */
    protected abstract RSSItem createRSSItemInstance();
}
