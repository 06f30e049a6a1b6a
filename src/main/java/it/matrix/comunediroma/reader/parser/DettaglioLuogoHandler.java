/*
 * SAX handler that builds one DettaglioLuogoItem from a place-detail XML document. startElement
 * replaces the text buffer at every opening tag and creates the item on item and a fresh image on
 * immagine. characters fills that buffer, and endElement copies the buffered text into the field
 * named by the closing tag or appends the finished image to the item's image list. Callers read
 * the result through getDettaglioLuogo once parsing ends.
 */
package it.matrix.comunediroma.reader.parser;

import it.matrix.comunediroma.reader.DettaglioLuogoItem;
import it.matrix.comunediroma.utility.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DettaglioLuogoHandler extends DefaultHandler
{
	private String LOG_TAG = getClass().getSimpleName();

	private final static String TAG_ITEM = "item";
	private final static String TAG_LAT = "latitudine";
	private final static String TAG_LONG = "longitudine";
	private final static String TAG_IMMAGINI = "immagini";
	private final static String TAG_IMMAGINE = "immagine";
	private final static String TAG_IMG_SMALL = "small";
	private final static String TAG_IMG_LARGE = "large";
    private final static String TAG_TEMPO = "tempo_stimato";
	private final static String TAG_TITLE = "title";
	private final static String TAG_DESCRIPTION = "description";

	/**
	 * Text of the element being read; null until the first startElement, which the guard in
	 * characters relies on.
	 */
	private StringBuilder strCharacters;

	// tag flags
	private boolean insideItemTag = false;
	private boolean title = false;
	private String currentValue;

	private DettaglioLuogoItem dettaglioLuogo;
	private DettaglioLuogoItem.Immagine immagine;

	@Override
	public void startDocument() throws SAXException
	{
		Logger.verbose(LOG_TAG, "startDocument()");
	}

	@Override
	public void endDocument() throws SAXException
	{
		Logger.verbose(LOG_TAG, "endDocument()");
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) 
			throws SAXException
	{
		// A new buffer per opening tag means each end tag sees only the text read since the most
		// recent start tag.
		strCharacters = new StringBuilder();
		Logger.verbose(LOG_TAG, "startElement() uri = " + uri + ", localName = " + localName + ", qName = " + qName);

		// Matching uses localName, which SAX fills only when the parser is namespace-aware, as
		// SAXHelper makes it.
		if (localName.equals(TAG_ITEM))
		{
			// Each item tag replaces the previous object, so after a document with several items
			// only the last one is returned.
			dettaglioLuogo = new DettaglioLuogoItem();
			insideItemTag = true;
		}

		// The small and large values that follow are set on this instance until the next immagine
		// tag replaces it.
		if (localName.equals(TAG_IMMAGINE))
			immagine = new DettaglioLuogoItem.Immagine();
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		Logger.verbose(LOG_TAG, "ebdElement() uri = " + uri + ", localName = " + localName + ", qName = " + qName);

		if (localName.equals(TAG_TITLE) && insideItemTag)
			dettaglioLuogo.setTitle(strCharacters.toString());

		if (localName.equals(TAG_DESCRIPTION))
			dettaglioLuogo.setDescription(strCharacters.toString());

        if (localName.equals(TAG_TEMPO))
            dettaglioLuogo.setTempo(strCharacters.toString());

		if (localName.equals(TAG_IMG_SMALL))
			immagine.setImgSmall(strCharacters.toString());

		if (localName.equals(TAG_IMG_LARGE))
			immagine.setImgLarge(strCharacters.toString());

		// The image is added at its closing tag, after its small and large children have been set.
		if (localName.equals(TAG_IMMAGINE))
			dettaglioLuogo.getImageList().add(immagine);
		
		if (localName.equals(TAG_LAT))
		{
			Logger.debug(LOG_TAG, "lat = " + strCharacters.toString());
			// Latitude and longitude are stored as the raw, untrimmed text.
			dettaglioLuogo.setLat(strCharacters.toString());
		}

		if (localName.equals(TAG_LONG))
		{
			Logger.debug(LOG_TAG, "lon = " + strCharacters.toString());
			dettaglioLuogo.setLon(strCharacters.toString());
		}
	}

	/**
	 * Null if the document contained no item tag and setDettaglioLuogo was not called.
	 */
	public DettaglioLuogoItem getDettaglioLuogo()
	{
		return dettaglioLuogo;
	}

	public void setDettaglioLuogo(DettaglioLuogoItem dettaglioLuogo)
	{
		this.dettaglioLuogo = dettaglioLuogo;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// Text reported before any element has started is dropped instead of appended.
		if (strCharacters != null)
		{
			strCharacters.append(ch, start, length);
			Logger.verbose(LOG_TAG, "characters() strCharacters = " + strCharacters);
		}
	}
}
