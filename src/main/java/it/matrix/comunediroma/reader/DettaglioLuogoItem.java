/*
 * Data holder for a Ciceroma place's detail: text fields set one by one, plus a list of images
 * that callers fill through getImageList, which hands out the live list rather than a copy.
 */
package it.matrix.comunediroma.reader;

import java.util.ArrayList;

/**
 * Dettaglio di un luogo ciceroma. La lista delle immagini parte vuota.
 */
public class DettaglioLuogoItem
{
	private String title;
	private String description;
	private String tempo;
	private String lat;
	private String lon;
	/**
	 * Created with the object and never replaced, so getImageList never returns null and additions
	 * made through it stay in this item.
	 */
	private ArrayList<Immagine> imageList = new ArrayList<Immagine>();

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getTempo()
	{
		return tempo;
	}

	public void setTempo(String tempo)
	{
		this.tempo = tempo;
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

	public ArrayList<Immagine> getImageList()
	{
		return imageList;
	}

	/**
	 * Immagine del luogo, in formato piccolo e grande.
	 */
	public static class Immagine
	{
		/**
		 * Both sizes are address strings, null until set, and either may be missing on its own.
		 */
		private String imgSmall;
		private String imgLarge;

		public String getImgSmall()
		{
			return imgSmall;
		}

		public void setImgSmall(String imgSmall)
		{
			this.imgSmall = imgSmall;
		}

		public String getImgLarge()
		{
			return imgLarge;
		}

		public void setImgLarge(String imgLarge)
		{
			this.imgLarge = imgLarge;
		}
	}
}
