/*
 * A data holder for one entry with an id, a toponimo, a modificato flag, a list of fasce strings
 * and an image URL. Every field starts as null or false and changes only through its setter.
 */
package it.matrix.comunediroma.reader;

import java.util.List;

public class ZtlItem
{
    private String id;
    private String toponimo;
    private boolean modificato;
    private List<String> fasce;

    private String urlZtlImage;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getToponimo()
    {
        return toponimo;
    }

    public void setToponimo(String toponimo)
    {
        this.toponimo = toponimo;
    }

    public boolean isModificato()
    {
        return modificato;
    }

    public void setModificato(boolean modificato)
    {
        this.modificato = modificato;
    }

    /**
     * Returns the stored list itself, so the caller shares it with this item.
     */
    public List<String> getFasce()
    {
        return fasce;
    }

    public void setFasce(List<String> fasce)
    {
        this.fasce = fasce;
    }

    public String getUrlZtlImage()
    {
        return urlZtlImage;
    }

    public void setUrlZtlImage(String urlZtlImage)
    {
        this.urlZtlImage = urlZtlImage;
    }
}
