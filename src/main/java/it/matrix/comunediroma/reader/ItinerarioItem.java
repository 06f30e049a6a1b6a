/*
 * Models a traffic itinerary as a MobilitaItem with its creation date, travel time, descriptions
 * and per-segment data. Each Tratta is one segment with its own travel time and traffic state, and
 * Orario splits a timestamp into an ISO 8601 string and separate text parts. Every list is taken
 * by reference from its setter and returned as is, so the caller owns it and null stays null.
 */
package it.matrix.comunediroma.reader;

import it.matrix.comunediroma.reader.parser.ItinerariXmlParser.TRAFFICO_ENUM;

import java.util.List;

/**
 * Itinerario della mobilita' con le sue tratte e lo stato del traffico di ognuna.
 */
public class ItinerarioItem extends MobilitaItem
{
	private String id;
	private String dataCreazione;
	private String tempoPercorrenza;
	/**
	 * descrizioni and traffico are separate lists; nothing here keeps them the same length or
	 * aligned by index with tratte.
	 */
	private List<String> descrizioni;
	private List<TRAFFICO_ENUM> traffico;
	private List<Tratta> tratte;

	public void setId(String id)
	{
		this.id = id;
	}

	public String getDataCreazione()
	{
		return dataCreazione;
	}

	public void setDataCreazione(String dataCreazione)
	{
		this.dataCreazione = dataCreazione;
	}

	public String getTempoPercorrenza()
	{
		return tempoPercorrenza;
	}

	public void setTempoPercorrenza(String tempoPercorrenza)
	{
		this.tempoPercorrenza = tempoPercorrenza;
	}

	public List<String> getDescrizioni()
	{
		return descrizioni;
	}

	public void setDescrizioni(List<String> descrizioni)
	{
		this.descrizioni = descrizioni;
	}

	public List<TRAFFICO_ENUM> getTraffico()
	{
		return traffico;
	}

	public void setTraffico(List<TRAFFICO_ENUM> traffico)
	{
		this.traffico = traffico;
	}

	public List<Tratta> getTratte()
	{
		return tratte;
	}

	public void setTratte(List<Tratta> tratte)
	{
		this.tratte = tratte;
	}

	/**
	 * Tratta di un itinerario.
	 */
	public static class Tratta
	{
		private String id;
		private String descrizione;
		private List<String> descrizioni;
		private String tempoPercorrenza;
		/**
		 * One traffic state per segment, taken from the parser's TRAFFICO_ENUM.
		 */
		private TRAFFICO_ENUM stato;
		private Orario orario;

		public void setId(String id)
		{
			this.id = id;
		}

		public void setDescrizione(String descrizione)
		{
			this.descrizione = descrizione;
		}

		public List<String> getDescrizioni()
		{
			return descrizioni;
		}

		public void setDescrizioni(List<String> descrizioni)
		{
			this.descrizioni = descrizioni;
		}

		public String getTempoPercorrenza()
		{
			return tempoPercorrenza;
		}

		public void setTempoPercorrenza(String tempoPercorrenza)
		{
			this.tempoPercorrenza = tempoPercorrenza;
		}

		public TRAFFICO_ENUM getStato()
		{
			return stato;
		}

		public void setStato(TRAFFICO_ENUM stato)
		{
			this.stato = stato;
		}

		public void setOrario(Orario orario)
		{
			this.orario = orario;
		}
	}

	/**
	 * Orario di aggiornamento di una tratta.
	 */
	public static class Orario
	{
		/**
		 * The date parts are strings, not numbers, so a month given as 03 keeps its leading zero.
		 */
		private boolean is_date;
		/**
		 * The whole timestamp is kept as one string beside the split parts; nothing here checks
		 * that they agree.
		 */
		private String iso8601;
		private String year;
		private String month;
		private String day;
		private String hour;
		private String minute;
		private String second;

		public void setIs_date(boolean is_date)
		{
			this.is_date = is_date;
		}

		public void setIso8601(String iso8601)
		{
			this.iso8601 = iso8601;
		}

		public void setYear(String year)
		{
			this.year = year;
		}

		public void setMonth(String month)
		{
			this.month = month;
		}

		public void setDay(String day)
		{
			this.day = day;
		}

		public void setHour(String hour)
		{
			this.hour = hour;
		}

		public void setMinute(String minute)
		{
			this.minute = minute;
		}

		public void setSecond(String second)
		{
			this.second = second;
		}
	}
}
