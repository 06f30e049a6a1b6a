/*
 * Data holder filled through setters; name and url stay null and id 0 until set, and the protected
 * fields are open to subclasses.
 */
package it.matrix.comunediroma.reader;

/**
 * Categoria di un feed: nome, url della lista e id.
 */
public class CategoryRSS
{
	protected String name;
	protected String url;
	protected int id;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setId(int id)
	{
		this.id = id;
	}
}
