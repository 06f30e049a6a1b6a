/*
 * Data holder for one utility place: numeric id, detail URL, name, address and text coordinates,
 * plus a distance filled in later through setDistanza.
 */
package it.matrix.comunediroma.reader;

/**
 * Elemento della lista delle utilita'. La distanza dall'utente e' null finche' non e' calcolata.
 */
public class UtilitaItem
{
	/**
	 * Protected so UtilitaDettaglioItem inherits the fields; id starts at 0 and the strings at
	 * null.
	 */
	protected int id;
	protected String url;
	protected String name;
	protected String indirizzo;
	protected String latitudine;
	protected String longitudine;
	/**
	 * A Float object so that null can mark a missing distance; unboxing it while null throws.
	 */
	protected Float distanza;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getIndirizzo()
	{
		return indirizzo;
	}

	public void setIndirizzo(String indirizzo)
	{
		this.indirizzo = indirizzo;
	}

	public String getLatitudine()
	{
		return latitudine;
	}

	public void setLatitudine(String latitudine)
	{
		this.latitudine = latitudine;
	}

	public String getLongitudine()
	{
		return longitudine;
	}

	public void setLongitudine(String longitudine)
	{
		this.longitudine = longitudine;
	}

	public Float getDistanza()
	{
		return distanza;
	}

	public void setDistanza(Float distanza)
	{
		this.distanza = distanza;
	}
}
