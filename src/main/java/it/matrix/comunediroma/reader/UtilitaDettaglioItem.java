/*
 * Extends a utility entry with contact details, a description and a link, all as text.
 */
package it.matrix.comunediroma.reader;

/**
 * Dettaglio di una utilita'. Telefono ed email valgono "" se il feed non li riporta.
 */
public class UtilitaDettaglioItem extends UtilitaItem
{
	/**
	 * Starting as "" means the getter gives empty text rather than null, unless a setter is later
	 * passed null.
	 */
	private String telefono = "";
	private String email = "";
	private String descrizione;
	private String urlLink;

	public String getTelefono()
	{
		return telefono;
	}

	public void setTelefono(String telefono)
	{
		this.telefono = telefono;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getDescrizione()
	{
		return descrizione;
	}

	public void setDescrizione(String descrizione)
	{
		this.descrizione = descrizione;
	}

	public String getUrlLink()
	{
		return urlLink;
	}

	public void setUrlLink(String urlLink)
	{
		this.urlLink = urlLink;
	}
}
