/*
 * Builds a ZTLCalendarioItem from the ZTL calendar XML as the SAX callbacks arrive. ztlCalendario
 * creates the calendar and its day list. Each giorno creates a day, with its id and nome
 * attributes, and a new ztl list. Each ztl creates a ZtlItem and a band list. Leaf tags fill
 * fields from the trimmed text. Closing ztl attaches the bands and appends the item to the current
 * day, and closing giorno appends the day to the calendar. Element names are matched
 * case-sensitively.
 */
package it.matrix.comunediroma.reader.parser;

import it.matrix.comunediroma.reader.ZtlItem;
import it.matrix.comunediroma.utility.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.MultiMap;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler per il file xml relativo alla ztl.
 */
public class ZtlHandler
    extends DefaultHandler
{
    private static final String LOG_TAG = ZtlHandler.class.getSimpleName();

    private static final String TAG_ZTL_CALENDARIO = "ztlCalendario";

    private static final String TAG_ZTL_MODIFICATO = "modificato";

    private static final String TAG_DATA_CREAZIONE_CALENDARIO = "data_creazione";

    private static final String TAG_GIORNO = "giorno";

    private static final String TAG_ZTL = "ztl";

    private static final String TAG_ID_ZTL = "id_ztl";

    private static final String TAG_TOPONIMO = "toponimo";

    private static final String TAG_URL = "url";

    private static final String TAG_FASCE = "fasce";
    
    private static final String TAG_ITEM = "item";

    private static final String TAG_FASCIA = "fascia";

    private static final String TAG_INIZIO_IERI = "inizio_ieri";

    private static final String TAG_FINE_DOMANI = "fine_domani";

    private static final String TAG_ORA_FINE = "ora_fine";

    private static final String TAG_ORA_INIZIO = "ora_inizio";

    private static final String ATTR_NOME_GIORNO = "nome";

    private static final String ATTR_ID_GIORNO = "id";

    /**
     * Reset at every element start, so at a leaf's end it holds exactly that leaf's text.
     */
    private StringBuilder strCharacters;

    /**
     * Null until ztlCalendario opens; data_creazione and giorno closing before that point find no
     * calendar.
     */
    private ZTLCalendarioItem calendarioItem;

    /**
     * Same instance already set on the calendar, so days added later appear in it directly.
     */
    private List<ZtlGiornoItem> listaGiornoZtl;
    
    /**
     * Rappresenta il giorno corrente
     */
    private ZtlGiornoItem giornoItem;
    
    /**
     * Rappresenta la lista di ztl recuperata per una singola data
     */
    private List<ZtlItem> listaZtl;
    
    /**
     * Ztl corrente
     */
    private ZtlItem ztlItem;

    /**
     * Replaced at each ztl start and again at each fasce start; fascia values go into whichever
     * list is current.
     */
    private List<String> fasce;
    
    private MultiMap multiMap;
    
    /**
     * Costruttore.
     */
    public ZtlHandler()
    {
        super();
    }

    public MultiMap getMultiMap() {
        return multiMap;
    }
    
    public ZTLCalendarioItem getCalendarioZTL() {
        return calendarioItem;
    }
    
    @Override
    public void startDocument()
        throws SAXException
    {
        Logger.verbose(LOG_TAG, "startDocument()");
    }

    @Override
    public void endDocument()
        throws SAXException
    {
        Logger.verbose(LOG_TAG, "endDocument()");
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        strCharacters = new StringBuilder();
        if (localName.equals(TAG_ZTL_CALENDARIO))
        {
            calendarioItem = new ZTLCalendarioItem();
            // The calendar receives the live list before any day is added.
            listaGiornoZtl = new ArrayList<ZtlGiornoItem>();
            calendarioItem.setGiornoList(listaGiornoZtl);
        }
        if (localName.equals(TAG_GIORNO))
        {
        	giornoItem = new ZtlGiornoItem();
            // A new list for each day keeps days from sharing ztl entries.
            listaZtl = new ArrayList<ZtlItem>();
            
            if (attributes != null)
            {
                giornoItem.setId(attributes.getValue(ATTR_ID_GIORNO));
                giornoItem.setNome(attributes.getValue(ATTR_NOME_GIORNO));
            }
        }

        if (localName.equals(TAG_ZTL))
        {
        	ztlItem = new ZtlItem();
        	// A ztl without a fasce element keeps an empty list.
        	fasce = new ArrayList<String>();
        }

        if (localName.equals(TAG_FASCE))
        {
            // Replaces the list made at ztl start: if one ztl holds two fasce blocks with 2 and 3
            // fascia values, only the 3 from the second block reach the item.
            fasce = new ArrayList<String>();
        }
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {        
       
        if (localName.equals(TAG_DATA_CREAZIONE_CALENDARIO))
        {
            calendarioItem.setDataCreazione(strCharacters.toString().trim());
        }
        if (localName.equals(TAG_ID_ZTL))
        {
        	ztlItem.setId(strCharacters.toString().trim());
        }
        if (localName.equals(TAG_TOPONIMO))
        {
        	ztlItem.setToponimo(strCharacters.toString().trim());
        }
        if (localName.equals(TAG_URL))
        {
        	ztlItem.setUrlZtlImage(strCharacters.toString().trim());
        }
        if (localName.equals(TAG_FASCIA))
        {
            // Trimmed before storing, so an empty fascia tag adds an empty string.
            fasce.add(strCharacters.toString().trim());
        }
        if (localName.equals(TAG_ZTL))
        {
        	// The list is handed over by reference; the next ztl or fasce start makes a new one,
        	// so items do not share it.
        	ztlItem.setFasce(fasce);
            listaZtl.add(ztlItem);
        }
        if (localName.equals(TAG_GIORNO))
        {
        	// A giorno with no ztl children still gets an empty list, created at its start.
        	giornoItem.setListZtl(listaZtl);
            listaGiornoZtl.add(giornoItem);
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        // Characters before the first element start are ignored, because the builder is still
        // null.
        if (strCharacters != null)
        {
            strCharacters.append(ch, start, length);
            Logger.verbose(LOG_TAG, "characters() strCharacters = " + this.strCharacters);
        }
    }
}
