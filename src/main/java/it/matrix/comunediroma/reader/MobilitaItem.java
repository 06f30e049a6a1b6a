/*
 * Base for mobility list entries, holding the name every subclass inherits.
 */
package it.matrix.comunediroma.reader;

/**
 * Elemento di una lista della mobilita'.
 */
public class MobilitaItem
{
	protected String name;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
