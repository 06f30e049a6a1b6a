package it.matrix.comunediroma.reader.parser;

import it.matrix.comunediroma.reader.MobilitaBikesharingItem;
import it.matrix.comunediroma.reader.MobilitaItem;
import it.matrix.comunediroma.utility.Logger;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler per la lettura di un elemento del tipo Bikesharing.
 * <br />
 * Questo handler e' case insensitive.
 */
public class MobilitaBikesharingHandler
    extends DefaultHandler
{
    /**
     * Tag relativo al nome del posto. 
     */
    private static final String TAG_NOME = "nome";

    /**
     * Tag riguardante l'indirizzo.
     */
    private static final String TAG_INDIRIZZO = "indirizzo";
    
    /**
     * Tag relativo le bici disponibili in un posto. 
     */
    private static final String TAG_BICI_DISP = "bici_disponibili";

    /**
     * Tag relativo le bici totali in un posto. 
     */
    private static final String TAG_BICI_TOT = "bici_totali";

    /**
     * Tag relativo alla latitudine dell'item. 
     */
    private static final String TAG_LAT = "latitudine";

    /**
     * Tag relativo alla longitudine dell'item. 
     */
    private static final String TAG_LON = "longitudine";

    /**
     * Tag dell'elemento item.
     */
    private static final String TAG_ITEM = "item";

    /**
     * Identificativo del logger.
     */
    private static final String TAG = "MobilitaBikesharingHandler";

    /**
     * Lista da recuperare.
     */
    private List<MobilitaItem> itemList;
    
    /**
     * Item corrente per il parsing.
     */
    private MobilitaBikesharingItem item;

    /**
     * String Builder, utilizzato per costruire le stringhe dai vari nodi xml
     * che vengono chiamati per comporre essa.
     */
    private StringBuilder strCharacters;
    
    /**
     * Costruttore.
     */
    public MobilitaBikesharingHandler()
    {
        // One list per handler, so items from a single parse accumulate here and a reused handler
        // keeps appending to it.
        this.itemList = new ArrayList<MobilitaItem>();
    }

    /**
     * Returns the list being filled, which is complete only after the parse has ended; it is empty
     * if the document has no item element.
     */
    public List<MobilitaItem> getItemList()
    {
        return itemList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        Logger.verbose(TAG, "startElement() uri = " + uri + ", localName = " + localName + ", qName = " + qName);
        // The buffer is reset at every start tag, so at an end tag it holds only the text of that
        // leaf element, even when SAX delivers it in several chunks.
        this.strCharacters = new StringBuilder();
        if (localName.equalsIgnoreCase(TAG_ITEM))
        {
            item = new MobilitaBikesharingItem();
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        // Field tags are read at their end tag and trimmed; they assume an item tag has already
        // opened, since item is null before the first one.
        if (localName.equalsIgnoreCase(TAG_NOME))
        {
            item.setName(strCharacters.toString().trim());
        }
        
        if (localName.equalsIgnoreCase(TAG_INDIRIZZO))
        {
            item.setIndirizzo(strCharacters.toString().trim());
        }
        if (localName.equalsIgnoreCase(TAG_BICI_DISP))
        {
            item.setBiciDisponibili(strCharacters.toString().trim());
        }
        if (localName.equalsIgnoreCase(TAG_BICI_TOT))
        {
            item.setBiciTotali(strCharacters.toString().trim());
        }
        if (localName.equalsIgnoreCase(TAG_LAT))
        {
            item.setLatitudine(strCharacters.toString().trim());
        }
        if (localName.equalsIgnoreCase(TAG_LON))
        {
            item.setLongitudine(strCharacters.toString().trim());
        }
        // The item enters the list only at its end tag, after all of its fields are set.
        if (localName.equalsIgnoreCase(TAG_ITEM))
        {
            itemList.add(item);
        }
    }

    /**
     * SAX reports text only inside the root element, so startElement has already created the
     * buffer.
     */
    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        strCharacters.append(ch, start, length);
        Logger.verbose(TAG, "characters() strCharacters = " + this.strCharacters);
    }    
}
