/*
 * Data holder for one place in a Ciceroma stop, filled through setters, with every field a String
 * that stays null until set.
 */
package it.matrix.comunediroma.reader;

/**
 * Luogo di una tappa ciceroma.
 */
public class CiceromaLuogoItem
{
	private String id;
	private String titolo;
	private String descrizione;
	private String indirizzo;
	private String imgUrl;
	private String url;
	/**
	 * The duration stays text, with no unit enforced here.
	 */
	private String durata;
	/**
	 * Latitude and longitude are kept as the text received, not parsed; a caller needing numbers
	 * must convert them and handle null or malformed values.
	 */
	private String lat;
	private String lon;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getTitolo()
	{
		return titolo;
	}

	public void setTitolo(String titolo)
	{
		this.titolo = titolo;
	}

	public String getDescrizione()
	{
		return descrizione;
	}

	public void setDescrizione(String descrizione)
	{
		this.descrizione = descrizione;
	}

	public String getIndirizzo()
	{
		return indirizzo;
	}

	public void setIndirizzo(String indirizzo)
	{
		this.indirizzo = indirizzo;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getDurata()
	{
		return durata;
	}

	public void setDurata(String durata)
	{
		this.durata = durata;
	}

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
}
