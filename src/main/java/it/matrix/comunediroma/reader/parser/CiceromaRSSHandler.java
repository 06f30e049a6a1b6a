/*
 * A SAX handler that builds CiceromaItem objects from item elements. Each item has name, summary,
 * tempo_stimato and link_itinerario children, and may have a luoghi block of luogo places with
 * title, description, address, image, url, coordinates and tempo_stimato. Text is gathered in
 * strCharacters, which is reset at every start tag and read at end tags, while item and luogoItem
 * are the objects being filled. When luoghi closes, the current item is replaced by a
 * CiceromaTappaItem copy that holds the places, and when item closes the current object is added
 * to itemList.
 */
package it.matrix.comunediroma.reader.parser;

import it.matrix.comunediroma.reader.CiceromaItem;
import it.matrix.comunediroma.reader.CiceromaLuogoItem;
import it.matrix.comunediroma.reader.CiceromaTappaItem;
import it.matrix.comunediroma.utility.Logger;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CiceromaRSSHandler extends DefaultHandler
{
    private static final String LOG_TAG = "CiceromaRSSHandler";

    private static final String TAG_ITEM = "item";
    private static final String TAG_NAME = "name";
    private static final String TAG_SUMMARY = "summary";
    private static final String TAG_TEMPO_STIMATO = "tempo_stimato";
    private static final String TAG_LINK_PERCORSO = "link_itinerario";

    private static final String TAG_LUOGHI = "luoghi";
    private static final String TAG_LUOGO = "luogo";
    private static final String TAG_LUOGO_TITOLO = "titolo";
    private static final String TAG_LUOGO_DESCR = "breve_descrizione";
    private static final String TAG_LUOGO_INDIRIZZO = "indirizzo";
    private static final String TAG_LUOGO_IMG_URL = "immagine";
    private static final String TAG_LUOGO_URL = "url";
    private static final String TAG_LAT = "latitudine";
    private static final String TAG_LONG = "longitudine";

    /**
     * Reset at each start tag, so at an end tag it holds only the text since the latest start tag,
     * which for a leaf element is its own text.
     */
    private StringBuilder strCharacters;
    private CiceromaItem item;
    private ArrayList<CiceromaLuogoItem> luoghiList;

    private CiceromaLuogoItem luogoItem;
    /**
     * Filled as each item closes and read through getItemList after parsing.
     */
    private ArrayList<CiceromaItem> itemList = new ArrayList<CiceromaItem>();

    public ArrayList<CiceromaItem> getItemList()
    {
        return itemList;
    }

    @Override
    public void startDocument() throws SAXException
    {
        Logger.verbose(LOG_TAG, "startDocument()");
    }

    @Override
    public void endDocument() throws SAXException
    {
        Logger.verbose(LOG_TAG, "endDocument()");
        Logger.verbose(LOG_TAG, "itemList = " + itemList);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        Logger.verbose(LOG_TAG, "startElement() uri = " + uri + ", localName = " + localName + ", qName = " + qName);
        strCharacters = new StringBuilder();

        if (localName.equalsIgnoreCase(TAG_ITEM))
        {
            item = new CiceromaItem();
            if (attributes != null)
            {
                // The url attribute is set first; a link_itinerario child, if present, overwrites
                // it when it closes.
                item.setUrl(attributes.getValue("url"));
                // The id is parsed only when it is present and not empty. A non-numeric id makes
                // Integer.parseInt throw NumberFormatException, which ends the parse.
                if (attributes.getValue("id") != null && !"".equals(attributes.getValue("id")))
                {
                    item.setId(Integer.parseInt(attributes.getValue("id")));
                }
            }
        }
        else if (localName.equalsIgnoreCase("lastEditContent"))
        {
            // nothing to do for lastEditContent
        }
        else if (localName.equalsIgnoreCase(TAG_LUOGHI))
        {
            // Each luoghi block starts a fresh list, so places from one item are not carried into
            // the next.
            luoghiList = new ArrayList<CiceromaLuogoItem>();
        }
        else if (localName.equalsIgnoreCase(TAG_LUOGO))
        {
            luogoItem = new CiceromaLuogoItem();
            // Unlike the item id, a place id is kept as a string.
            luogoItem.setId(attributes.getValue("id"));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {

        // The checks below are separate ifs on the closing tag's name. name, summary and
        // link_itinerario always write to the current item.
        if (localName.equalsIgnoreCase(TAG_NAME))
        {
            item.setName(strCharacters.toString());
        }
        if (localName.equalsIgnoreCase(TAG_SUMMARY))
        {
            item.setSummary(strCharacters.toString());
        }
        if (localName.equalsIgnoreCase(TAG_TEMPO_STIMATO))
        {
            // luogoItem is non-null only between a luogo start and its end. So tempo_stimato
            // inside a place sets that place's durata, and anywhere else it sets the item's
            // tempoStimato.
            if (luogoItem == null)
            {
                item.setTempoStimato(strCharacters.toString());
            }
            else
            {
                luogoItem.setDurata(strCharacters.toString());
            }
        }
        if (localName.equalsIgnoreCase(TAG_LINK_PERCORSO))
        {
            item.setUrl(strCharacters.toString());
        }
        // These setters need an open luogo element, because luogoItem is null outside one.
        if (localName.equalsIgnoreCase(TAG_LUOGO_TITOLO))
        {
            luogoItem.setTitolo(strCharacters.toString());
        }
        if (localName.equalsIgnoreCase(TAG_LUOGO_DESCR))
        {
            luogoItem.setDescrizione(strCharacters.toString());
        }
        if (localName.equalsIgnoreCase(TAG_LUOGO_INDIRIZZO))
        {
            luogoItem.setIndirizzo(strCharacters.toString());
        }
        if (localName.equalsIgnoreCase(TAG_LUOGO_IMG_URL))
        {
            luogoItem.setImgUrl(strCharacters.toString());
        }
        if (localName.equalsIgnoreCase(TAG_LUOGO_URL))
        {
            luogoItem.setUrl(strCharacters.toString());
        }
        if (localName.equalsIgnoreCase(TAG_LAT))
        {
            luogoItem.setLat(strCharacters.toString());
        }
        if (localName.equalsIgnoreCase(TAG_LONG))
        {
            luogoItem.setLon(strCharacters.toString());
        }

        if (localName.equalsIgnoreCase(TAG_LUOGO))
        {
            luoghiList.add(luogoItem);
            // Clearing luogoItem sends any later tempo_stimato text back to the item.
            luogoItem = null;
        }

        if (localName.equalsIgnoreCase(TAG_LUOGHI))
        {
            // Wraps the item so it carries the places. The constructor copies the fields, so
            // children of item that close after luoghi are written to the new object.
            item = new CiceromaTappaItem(item);
            ((CiceromaTappaItem) item).setCiceromaLuogoItems(luoghiList);
        }

        if (localName.equalsIgnoreCase(TAG_ITEM))
        {
            // Whatever object item holds now, plain or wrapped, is what ends up in the list.
            itemList.add(item);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // The parser may split one text node across several calls, so each chunk is appended.
        this.strCharacters.append(ch, start, length);
        Logger.verbose(LOG_TAG, "characters() strCharacters = " + strCharacters);
    }
}
