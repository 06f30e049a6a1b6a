/*
 * Holds one day of the ZTL calendar: an id, a display name and the list of ZtlItem entries for
 * that day, kept by reference exactly as the setter received it.
 */
package it.matrix.comunediroma.reader.parser;

import it.matrix.comunediroma.reader.ZtlItem;
import java.util.List;

/**
 * Giorno del calendario ZTL con le ztl attive.
 */
public class ZtlGiornoItem
{
	private String id;
	private String nome;
	private List<ZtlItem> listZtl;

	public void setId(String id)
	{
		this.id = id;
	}

	public String getNome()
	{
		return nome;
	}

	public void setNome(String nome)
	{
		this.nome = nome;
	}

	public List<ZtlItem> getListZtl()
	{
		return listZtl;
	}

	public void setListZtl(List<ZtlItem> listZtl)
	{
		this.listZtl = listZtl;
	}
}
