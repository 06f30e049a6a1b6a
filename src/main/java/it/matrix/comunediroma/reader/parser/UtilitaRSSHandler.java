/*
 * Collects one UtilitaItem per item element of an XML list. An item start creates the object and
 * reads its url and id attributes. Text is gathered in strCharacters between an element's start
 * and end, then copied to the matching field when a known child tag closes. Closing item appends
 * the object to itemList. Its fields are protected so a subclass can reuse them.
 */
package it.matrix.comunediroma.reader.parser;

import it.matrix.comunediroma.reader.UtilitaItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UtilitaRSSHandler
    extends DefaultHandler
{

    private static final String LOG_TAG = "UtilitaRssHandler";

 

    protected static final String TAG_INDIRIZZO = "indirizzo";

 
    /**
     * Tag relativo alla latitudine dell'item.
     */
    protected static final String TAG_LAT = "latitudine";

    /**
     * Tag relativo alla longitudine dell'item.
     */
    protected static final String TAG_LONG = "longitudine";


    /**
     * Set at the first item start and never cleared here; no logic in this handler reads it.
     */
    protected boolean itemFound;

    /**
     * Replaced at every element start, so it holds only the text since the latest element opened,
     * which is the full text for a leaf element.
     */
    protected StringBuilder strCharacters;

    /**
     * Created with the handler and starts empty; getItemList returns this same list, not a copy.
     */
    protected ArrayList<UtilitaItem> itemList = new ArrayList<UtilitaItem>();

    protected UtilitaItem utilitaItem;



    /**
     * Costruttore.
     */
    public UtilitaRSSHandler()
    {

    }

    /**
     * Rende la lista recuperata.
     * 
     * @return la lista delle utilita'.
     */
    public ArrayList<UtilitaItem> getItemList()
    {
        return itemList;
    }

    @Override
    public void startDocument()
        throws SAXException
    {
    }

    @Override
    public void endDocument()
        throws SAXException
    {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        strCharacters = new StringBuilder();
        if (localName.equalsIgnoreCase("item"))
        {
            itemFound = true;
            utilitaItem = new UtilitaItem();
            utilitaItem.setUrl(attributes.getValue("url"));
            // A missing or non-numeric id attribute makes parseInt throw NumberFormatException,
            // which ends the parse; SAXHelper reports it as a ParserException.
            utilitaItem.setId(Integer.parseInt(attributes.getValue("id")));
        }
        else if (localName.equalsIgnoreCase("lastBuildDate"))
        {
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        super.endElement(uri, localName, qName);
        // Tag names are compared ignoring case, and values are stored untrimmed, surrounding
        // whitespace included.
        if (localName.equalsIgnoreCase("name"))
        {
            utilitaItem.setName(strCharacters.toString());
        }
        if (localName.equalsIgnoreCase(TAG_INDIRIZZO) && strCharacters != null)
        {

            utilitaItem.setIndirizzo(strCharacters.toString());
        }
        if (localName.equalsIgnoreCase(TAG_LAT) && strCharacters != null)
        {
            utilitaItem.setLatitudine(strCharacters.toString());
        }
        if (localName.equalsIgnoreCase(TAG_LONG) && strCharacters != null)
        {
            utilitaItem.setLongitudine(strCharacters.toString());
        }
        if (localName.equalsIgnoreCase("item"))
        {
            // Each item start creates a new object, so every list entry is a separate instance.
            itemList.add(utilitaItem);
        }
    }


    @Override
    public void characters(char[] ch, int start, int length)
    {
        // Text that arrives before the first element start is dropped, because the builder is
        // still null.
        if (strCharacters != null)
        {
            strCharacters.append(ch, start, length);
        }
    }
}
