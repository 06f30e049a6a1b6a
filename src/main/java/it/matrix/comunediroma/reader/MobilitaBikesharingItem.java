/*
 * Bike-sharing station as a MobilitaItem: address, available and total bike counts and coordinates
 * as text, plus a distance set afterwards.
 */
package it.matrix.comunediroma.reader;

/**
 * Stazione del bike sharing.
 */
public class MobilitaBikesharingItem extends MobilitaItem
{
	private String indirizzo;
	/**
	 * The bike counts stay text; comparing or summing them needs parsing first.
	 */
	private String biciDisponibili;
	private String biciTotali;
	private String latitudine;
	private String longitudine;
	/**
	 * A Float object, so null can mean no distance computed yet, where a primitive would read as
	 * 0.
	 */
	private Float distanza;

	public void setIndirizzo(String indirizzo)
	{
		this.indirizzo = indirizzo;
	}

	public String getBiciDisponibili()
	{
		return biciDisponibili;
	}

	public void setBiciDisponibili(String biciDisponibili)
	{
		this.biciDisponibili = biciDisponibili;
	}

	public String getBiciTotali()
	{
		return biciTotali;
	}

	public void setBiciTotali(String biciTotali)
	{
		this.biciTotali = biciTotali;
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
