/*
 * Data holder for one feed entry, used as is for news and extended by EventiItem; all fields are
 * text, null until set.
 */
package it.matrix.comunediroma.reader;

/**
 * Elemento di un feed RSS.
 */
public class RSSItem
{
	private String title;
	private String summary;
	private String description;
	/**
	 * The publication date stays the feed's text; no parsing or format is imposed.
	 */
	private String pubdate;
	private String author;
	private String url;
	/**
	 * Image fields hold addresses; the small one is what EfficientBaseAdapter loads into list
	 * rows.
	 */
	private String imageSmall;
	private String imageLarge;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getSummary()
	{
		return summary;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getPubdate()
	{
		return pubdate;
	}

	public void setPubdate(String pubdate)
	{
		this.pubdate = pubdate;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getImageSmall()
	{
		return imageSmall;
	}

	public void setImageSmall(String imageSmall)
	{
		this.imageSmall = imageSmall;
	}

	public String getImageLarge()
	{
		return imageLarge;
	}

	public void setImageLarge(String imageLarge)
	{
		this.imageLarge = imageLarge;
	}
}
