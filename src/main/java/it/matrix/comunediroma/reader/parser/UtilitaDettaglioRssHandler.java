/*
 * Reads a single detail record from a channel element instead of a list of items. startElement is
 * replaced so that only channel creates an object, a UtilitaDettaglioItem kept in the inherited
 * utilitaItem field. endElement first runs the parent's logic, which fills name, indirizzo,
 * latitudine and longitudine on that same object. It then sets the detail fields, and the closing
 * channel tag publishes the finished record.
 */
package it.matrix.comunediroma.reader.parser;

import it.matrix.comunediroma.reader.UtilitaDettaglioItem;
import it.matrix.comunediroma.utility.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UtilitaDettaglioRssHandler
    extends UtilitaRSSHandler
{
    private static final String LOG_TAG = "UtilitaDettaglioRssHandler";

    private static final String TAG_TITLE = "title";
    protected static final String TAG_LINK = "link";
    private static final String TAG_TELEFONO = "telefono";
    private static final String TAG_MAIL = "email";
    

    protected static final String TAG_DESCRIPTION = "description";


    private UtilitaDettaglioItem utilitaDettaglioItem;

    public UtilitaDettaglioItem getUtilitaDettaglioItem()
    {
        return utilitaDettaglioItem;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        Logger.verbose(LOG_TAG, "startElement() uri = " + uri + ", localName = " + localName + ", qName = " + qName);
        // Cleared at every element start, so the text of a leaf element is complete when it
        // closes; the item's url and id attributes are not read here.
        strCharacters = new StringBuilder();
        if (localName.equalsIgnoreCase("channel"))
        {
            itemFound = true;
            utilitaItem = new UtilitaDettaglioItem();
        }
    }
    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        // Must run first: the parent may set name from a name tag, and the title tag handled below
        // then overwrites it if it closes later.
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase(TAG_TITLE))
        {
            utilitaItem.setName(strCharacters.toString());
        }
        // The cast holds because utilitaItem is only ever created here as a UtilitaDettaglioItem;
        // these tags must close after channel has opened.
        if (localName.equalsIgnoreCase(TAG_MAIL) && strCharacters != null)
        {

            ((UtilitaDettaglioItem)utilitaItem).setEmail(strCharacters.toString());
        }
        if (localName.equalsIgnoreCase(TAG_TELEFONO) && strCharacters != null)
        {

            ((UtilitaDettaglioItem)utilitaItem).setTelefono(strCharacters.toString());
        }
        
        if (localName.equalsIgnoreCase(TAG_DESCRIPTION) && strCharacters != null)
        {
            ((UtilitaDettaglioItem)utilitaItem).setDescrizione(strCharacters.toString());
        }
        
        if (localName.equalsIgnoreCase(TAG_LINK) && strCharacters != null)
        {
            ((UtilitaDettaglioItem)utilitaItem).setUrlLink(strCharacters.toString().trim());
        }

        // Until this tag closes, getUtilitaDettaglioItem returns null.
        if (localName.equalsIgnoreCase("channel"))
        {
            utilitaDettaglioItem = (UtilitaDettaglioItem)utilitaItem;
            Logger.debug(getClass().getName(), "lista costruita con item--->" + utilitaItem);
        }
    }

}
