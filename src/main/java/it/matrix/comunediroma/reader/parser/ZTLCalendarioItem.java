package it.matrix.comunediroma.reader.parser;

import java.util.List;

/**
 * Item del calendario ZTL contenente la data di creazione del file nonché
 * un insieme di {@link ZtlGiornoItem} di ogni giorno della settimana
 * 
 */
public class ZTLCalendarioItem {
	/**
	 * The fields are package-private, so classes in this package can set them directly.
	 */
	String dataCreazione;
	List<ZtlGiornoItem> giornoList;

	public List<ZtlGiornoItem> getGiornoList() {
		return giornoList;
	}
	
	/**
	 * Stores the reference, so a list that is filled after this call is seen by the item.
	 */
	public void setGiornoList(List<ZtlGiornoItem> giornoList) {
		this.giornoList = giornoList;
	}
	
	public String getDataCreazione() {
		return dataCreazione;
	}

	public void setDataCreazione(String dataCreazione) {
		this.dataCreazione = dataCreazione;
	}

	@Override
	public String toString() {

		// Includes Object.toString, that is the class name and hash code.
		return "ZTLCalendarioItem [[" + super.toString() + "]dataCreazione=" + dataCreazione + ", giornoList=" + giornoList + "]";
	}
}
