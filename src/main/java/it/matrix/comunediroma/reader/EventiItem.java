/*
 * Extends the shared feed item with an event's place and date, keeping coordinates, address and
 * date as unparsed text, null until set.
 */
package it.matrix.comunediroma.reader;

/**
 * Elemento del feed degli eventi: coordinate, indirizzo e data dell'evento.
 */
public class EventiItem extends RSSItem
{
	/**
	 * Coordinates stay text; any conversion to numbers and null handling fall to the reader.
	 */
	private String lat;
	private String lon;
	private String indirizzo;
	private String dataEvento;

	public String getLat()
	{
		return lat;
	}

	public void setLat(String lat)
	{
		this.lat = lat;
	}

	public String getLon()
	{
		return lon;
	}

	public void setLon(String lon)
	{
		this.lon = lon;
	}

	public String getIndirizzo()
	{
		return indirizzo;
	}

	public void setIndirizzo(String indirizzo)
	{
		this.indirizzo = indirizzo;
	}

	public String getDataEvento()
	{
		return dataEvento;
	}

	public void setDataEvento(String dataEvento)
	{
		this.dataEvento = dataEvento;
	}
}
