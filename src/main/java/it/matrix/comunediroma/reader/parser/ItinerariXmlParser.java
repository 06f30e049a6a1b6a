/*
 * Loads itineraries from a URL and defines the traffic states used by the itineraries handler.
 * parseXml builds the URL, runs an ItinerariHandler through SAXHelper and returns the handler's
 * list, also keeping it in a field. createFakeObj builds two fixed itineraries with three segments
 * each and does no parsing.
 */
package it.matrix.comunediroma.reader.parser;

import android.content.Context;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.ItinerarioItem;
import it.matrix.comunediroma.reader.MobilitaItem;
import it.matrix.comunediroma.utility.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ItinerariXmlParser implements IMobilitaXmlParser
{
	private URL parsingUrl;
	private SAXHelper sax;
	private ArrayList<MobilitaItem> list;
	private Context context;

	public ItinerariXmlParser(Context context)
	{
		this.context = context;
	}

	/**
	 * Metodo per parsing degli itinerari
	 * 
	 * @throws ParserException
	 */
	public ArrayList<MobilitaItem> parseXml(String url) throws ParserException
	{
		try
		{
			parsingUrl = new URL(url);
		}
		catch (MalformedURLException e)
		{
			Logger.error(getClass().getName(), context.getString(R.string.url_error), e);
			// The message is the url_error resource text followed by the URL, with the original
			// exception as the cause.
			throw new ParserException(context.getString(R.string.url_error) + url, e);
		}

		sax = new SAXHelper();
		ItinerariHandler dataHandler = new ItinerariHandler();
		sax.parseContent(dataHandler, parsingUrl);
		// save it in this instance list variable
		list = dataHandler.getItinerariList();
		
		// The returned list is the same object the handler filled and that the field now
		// references.
		return list;
	}

	/**
	 * Enum per lo stato di un itinerario
	 */
	public enum TRAFFICO_ENUM
	{
		/**
		 * The constant names are the exact strings accepted by valueOf in the handler;
		 * non_disponibile is reached from the spaced form "non disponibile".
		 */
		scorrevole, congestionato, intenso, non_disponibile
	};

	/**
	 * Fake
	 */
	public ArrayList<MobilitaItem> createFakeObj()
	{
		// This local list shadows the field, so building the fake data leaves the parsed list
		// untouched.
		ArrayList<MobilitaItem> list = new ArrayList<MobilitaItem>();
		ArrayList<ItinerarioItem.Tratta> tratte = new ArrayList<ItinerarioItem.Tratta>(); 
		ItinerarioItem item = new ItinerarioItem();
		
		item.setName("Nome itinerario");
		item.setTempoPercorrenza("10 ore");
		
		// The order intenso, congestionato, scorrevole matches the states given to t1, t2 and t3
		// below.
		List<TRAFFICO_ENUM> traffico = new ArrayList<ItinerariXmlParser.TRAFFICO_ENUM>();
		traffico.add(TRAFFICO_ENUM.valueOf("intenso"));
		traffico.add(TRAFFICO_ENUM.valueOf("congestionato"));
		traffico.add(TRAFFICO_ENUM.valueOf("scorrevole"));
		item.setTraffico(traffico);		
		
		ItinerarioItem.Tratta t1 = new ItinerarioItem.Tratta();
		t1.setDescrizione("rio de janeiro");
		t1.setTempoPercorrenza("10 minuti");
		// valueOf with a constant name gives the same result as referring to TRAFFICO_ENUM.intenso
		// directly.
		t1.setStato(TRAFFICO_ENUM.valueOf("intenso"));
		
		ItinerarioItem.Tratta t2 = new ItinerarioItem.Tratta();
		t2.setDescrizione("fregene");
		t2.setTempoPercorrenza("10 minuti");
		t2.setStato(TRAFFICO_ENUM.valueOf("congestionato"));
				
		ItinerarioItem.Tratta t3 = new ItinerarioItem.Tratta();
		t3.setDescrizione("marte");
		t3.setTempoPercorrenza("10 minuti");
		t3.setStato(TRAFFICO_ENUM.valueOf("scorrevole"));
		
		tratte.add(t1);
		tratte.add(t2);
		tratte.add(t3);

		item.setTratte(tratte);
		
		
		list.add(item);
		
		//nuovo item
		
		ItinerarioItem item2 = new ItinerarioItem();
		ArrayList<ItinerarioItem.Tratta> tratte2 = new ArrayList<ItinerarioItem.Tratta>(); 
		
		item2.setName("Secondo itinerario");
		item2.setTempoPercorrenza("20 ore");
		
		// The order scorrevole, congestionato, scorrevole matches the states of t21, t22 and t23.
		List<TRAFFICO_ENUM> traffico2 = new ArrayList<ItinerariXmlParser.TRAFFICO_ENUM>();
		traffico2.add(TRAFFICO_ENUM.valueOf("scorrevole"));
		traffico2.add(TRAFFICO_ENUM.valueOf("congestionato"));
		traffico2.add(TRAFFICO_ENUM.valueOf("scorrevole"));
		item2.setTraffico(traffico2);
		
		ItinerarioItem.Tratta t21 = new ItinerarioItem.Tratta();
		t21.setDescrizione("vicino casa");
		t21.setTempoPercorrenza("10 minuti");
		t21.setStato(TRAFFICO_ENUM.valueOf("scorrevole"));
		
		ItinerarioItem.Tratta t22 = new ItinerarioItem.Tratta();
		t22.setDescrizione("bosco");
		t22.setTempoPercorrenza("10 minuti");
		t22.setStato(TRAFFICO_ENUM.valueOf("congestionato"));
				
		ItinerarioItem.Tratta t23 = new ItinerarioItem.Tratta();
		t23.setDescrizione("laghetto");
		t23.setTempoPercorrenza("10 minuti");
		t23.setStato(TRAFFICO_ENUM.valueOf("scorrevole"));
		
		tratte2.add(t21);
		tratte2.add(t22);
		tratte2.add(t23);

		
		item2.setTratte(tratte2);
		
		list.add(item2);
		
		// The result always holds exactly two itineraries.
		return list;
	}
}
