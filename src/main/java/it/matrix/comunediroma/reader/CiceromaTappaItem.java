/*
 * A CiceromaItem that also holds a list of CiceromaLuogoItem places. The Ciceroma handler builds
 * one by copying the item being parsed when its luoghi element closes.
 */
package it.matrix.comunediroma.reader;

import java.util.ArrayList;

public class CiceromaTappaItem extends CiceromaItem
{

    private ArrayList<CiceromaLuogoItem> ciceromaLuogoItems;

    /**
     * Copies summary, tempoStimato, url, name and id one by one from the given item. Nothing else
     * is taken from the source, and the place list stays null until it is set.
     */
    public CiceromaTappaItem(CiceromaItem ciceromaItem)
    {
        this.summary = ciceromaItem.getSummary();
        this.tempoStimato = ciceromaItem.getTempoStimato();
        this.url = ciceromaItem.getUrl();
        this.name = ciceromaItem.getName();
        this.id = ciceromaItem.id;
    }

    public ArrayList<CiceromaLuogoItem> getCiceromaLuogoItems()
    {
        return ciceromaLuogoItems;
    }

    public void setCiceromaLuogoItems(ArrayList<CiceromaLuogoItem> ciceromaLuogoItems)
    {
        this.ciceromaLuogoItems = ciceromaLuogoItems;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(":::");
        sb.append("CiceromaTappaItem");
        sb.append("{ciceromaLuogoItems=").append(ciceromaLuogoItems);
        sb.append('}');
        return sb.toString();
    }
}
