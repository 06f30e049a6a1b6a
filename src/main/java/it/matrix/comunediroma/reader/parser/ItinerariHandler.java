/*
 * SAX handler that turns an itineraries XML document into a list of ItinerarioItem, each carrying
 * its segments, traffic states, descriptions and times. Start tags create the object for the
 * element and reset the text buffer. End tags copy the buffered text into the open itinerary,
 * segment or orario and attach finished children to their parent. The insideTratta flag decides
 * whether descrizioni and tempo_percorrenza belong to the current segment or to the itinerary.
 */
package it.matrix.comunediroma.reader.parser;

import it.matrix.comunediroma.reader.ItinerarioItem;
import it.matrix.comunediroma.reader.MobilitaItem;
import it.matrix.comunediroma.utility.Logger;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ItinerariHandler extends DefaultHandler
{
	private static final String LOG_TAG = ItinerariHandler.class.getSimpleName();

	// XML tag
	private static final String ATTR_ID = "id";
	private static final String TAG_ITEM = "itinerario";
	private static final String TAG_TRATTA = "tratta";
	private static final String TAG_ORARIO = "orario";
	private static final String TAG_ISDATE = "is_date";
	private static final String TAG_DATA = "data_creazione";
	private static final String TAG_DESCRIZIONI = "descrizioni";
	private static final String TAG_DESCRIZIONE = "descrizione";
	private static final String TAG_ISO = "iso8601";
	private static final String TAG_TEMPO_PERCORRENZA = "tempo_percorrenza";
	private static final String TAG_STATO = "stato";
	private static final String TAG_YEAR = "year";
	private static final String TAG_MONTH = "month";
	private static final String TAG_DAY = "day";
	private static final String TAG_HOUR = "hour";
	private static final String TAG_MINUTE = "minute";
	private static final String TAG_SECOND = "second";

	/**
	 * The objects being filled; each is replaced when its start tag is seen again.
	 */
	private ItinerarioItem item;
	private ItinerarioItem.Tratta tratta;
	private ItinerarioItem.Orario orario;

	private StringBuilder strCharacters;
	/**
	 * The last data_creazione text; it is copied into every itinerario that starts after it, so it
	 * only reaches items that follow it in the document.
	 */
	private String data;

	/**
	 * The segment and traffic lists are recreated at each itinerario start and attached to the
	 * item at its end tag.
	 */
	private ArrayList<ItinerarioItem.Tratta> tratteList;
	private ArrayList<ItinerariXmlParser.TRAFFICO_ENUM> trafficoList;
	/**
	 * Points to whichever descrizioni list was opened most recently, whether it belongs to the
	 * segment or to the item.
	 */
	private ArrayList<String> descrizioniList;
	private ArrayList<MobilitaItem> itinerariList;

	// tag flags
	private boolean insideTratta = false;

	public ArrayList<MobilitaItem> getItinerariList()
	{
		return itinerariList;
	}

	/**
	 * Event Handlers
	 */
	public void startDocument() throws SAXException
	{
		Logger.verbose(LOG_TAG, "startDocument()");
		// The result list is created here, so getItinerariList returns null before parsing starts.
		itinerariList = new ArrayList<MobilitaItem>();
	}

	public void endDocument() throws SAXException
	{
		Logger.verbose(LOG_TAG, "endDocument()");
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		strCharacters = new StringBuilder();

		if (localName.equals(TAG_ITEM))
		{
			Logger.verbose(LOG_TAG, "itinerario" + strCharacters.toString());
			item = new ItinerarioItem();
			// For example, after a data_creazione of 2020-01-01 the itinerary gets that string
			// even though its own subtree has none.
			item.setDataCreazione(data);
			tratteList = new ArrayList<ItinerarioItem.Tratta>();
			trafficoList = new ArrayList<ItinerariXmlParser.TRAFFICO_ENUM>();
			// getting attributes
			if(attributes != null)
			{
				// getValue returns null when the id attribute is absent.
				item.setId(attributes.getValue(ATTR_ID));
			}
		}

		if (localName.equals(TAG_TRATTA))
		{
			Logger.verbose(LOG_TAG, "tratta" + strCharacters.toString());
			tratta = new ItinerarioItem.Tratta();
			// The flag stays true until the matching tratta end tag.
			insideTratta = true;
			// getting attributes
			if(attributes != null)
			{
				tratta.setId(attributes.getValue(ATTR_ID));
			}
		}
		
		if (localName.equals(TAG_DESCRIZIONI))
		{
			// Both branches attach a new list to its owner at once, so descrizione texts added
			// later land in that owner through the shared reference.
			if(!insideTratta)	// la uso anche all'esterno per le descrizioni generiche dell'item
			{
				descrizioniList = new ArrayList<String>();
				item.setDescrizioni(descrizioniList);
			}
			else
			{
				descrizioniList = new ArrayList<String>();
				tratta.setDescrizioni(descrizioniList);				
			}
		}

		if (localName.equals(TAG_ORARIO))
		{
			Logger.verbose(LOG_TAG, "orario" + strCharacters);
			orario = new ItinerarioItem.Orario();
		}

		// The start and end handlers of DefaultHandler do nothing, so the super calls add no
		// behaviour.
		super.startElement(uri, localName, qName, attributes);
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		if (localName.equals(TAG_TRATTA))
		{
			insideTratta = false;
			// The segment is added when it closes, after its children have been set.
			tratteList.add(tratta);
		}
		
		// The orario is attached to the current segment, so it is expected inside a tratta.
		if (localName.equals(TAG_ORARIO))
			tratta.setOrario(orario);

		if (localName.equals(TAG_ITEM))
		{
			// The traffic list holds one state per stato tag, in document order, and is stored
			// alongside the segments.
			item.setTraffico(trafficoList);
			item.setTratte(tratteList);
			itinerariList.add(item);
		}
		
		if(localName.equals(TAG_DESCRIZIONE))
		{
			// devo capire se mi trovo nei tag descrizioni della tratta o dell'item
			if(insideTratta)
			{
				descrizioniList.add(strCharacters.toString().trim());	
			}
			else
			{
				// Both branches append the trimmed text to descrizioniList, which already belongs
				// to the right owner.
				descrizioniList.add(strCharacters.toString().trim());				
			}
		}

		if (localName.equals(TAG_DATA))
			data = strCharacters.toString();
		
		if (localName.equals(TAG_TEMPO_PERCORRENZA))
		{
			Logger.verbose(LOG_TAG, "tempo_percorrenza" + strCharacters.toString());
			// Inside a segment the time goes to the segment; otherwise it goes to the itinerary.
			if(insideTratta)	// la uso anche all'esterno per il tempo generico dell'item
				tratta.setTempoPercorrenza(strCharacters.toString().trim());
			else
				item.setTempoPercorrenza(strCharacters.toString().trim());
		}

		if (localName.equals(TAG_STATO))
		{
			Logger.verbose(LOG_TAG, "stato" + strCharacters.toString());
			String traffico = strCharacters.toString().trim();
			// The feed writes the state with a space, so "non disponibile" becomes
			// "non_disponibile", which valueOf maps to TRAFFICO_ENUM.non_disponibile.
			if (traffico.equals("non disponibile"))
				traffico = ItinerariXmlParser.TRAFFICO_ENUM.non_disponibile.toString();
				
			// valueOf is case-sensitive and throws IllegalArgumentException for any other text
			// such as "Scorrevole". The same state is recorded in the itinerary list and in the
			// current segment.
			trafficoList.add(ItinerariXmlParser.TRAFFICO_ENUM.valueOf(traffico));
			tratta.setStato(ItinerariXmlParser.TRAFFICO_ENUM.valueOf(traffico));
		}

		/**
		 * Setting orario
		 */
		if (localName.equals(TAG_ISDATE))
		{
			Logger.verbose(LOG_TAG, "is_date" + strCharacters);
			boolean isDate = false;
			// Only the exact untrimmed text "1" gives true, so " 1" or "true" give false.
			if(strCharacters.toString().equals("1"))
				isDate = true;
			orario.setIs_date(isDate);
		}
		
		if (localName.equals(TAG_ISO))
		{
			Logger.verbose(LOG_TAG, "iso8601" + strCharacters);
			// The date and time parts are stored as raw strings without trimming or validation.
			orario.setIso8601(strCharacters.toString());
		}
		
		if (localName.equals(TAG_YEAR))
		{
			Logger.verbose(LOG_TAG, "year" + strCharacters);
			orario.setYear(strCharacters.toString());
		}
		
		if (localName.equals(TAG_MONTH))
		{
			Logger.verbose(LOG_TAG, "month" + strCharacters);
			orario.setMonth(strCharacters.toString());
		}

		if (localName.equals(TAG_DAY))
		{
			Logger.verbose(LOG_TAG, "day" + strCharacters);
			orario.setDay(strCharacters.toString());
		}

		if (localName.equals(TAG_HOUR))
		{
			Logger.verbose(LOG_TAG, "hour" + strCharacters);
			orario.setHour(strCharacters.toString());
		}

		if (localName.equals(TAG_MINUTE))
		{
			Logger.verbose(LOG_TAG, "minute" + strCharacters);
			orario.setMinute(strCharacters.toString());
		}
		if (localName.equals(TAG_SECOND))
		{
			Logger.verbose(LOG_TAG, "second" + strCharacters);
			orario.setSecond(strCharacters.toString());
		}

		super.endElement(uri, localName, qName);
	}

	public void characters(char ch[], int start, int length) throws SAXException
	{
		// SAX may deliver one text node in several chunks, so they are appended; there is no null
		// check because startElement always runs first.
		strCharacters.append(ch, start, length);
	}
}
