/*
 * Holds the mobility state in one lazily created instance: the current route and its list
 * position, when it was last updated, the ZTL list and the last day picked. Screens write values
 * through the setters and read them back later. There is no reset, so values stay until they are
 * overwritten.
 */
package it.matrix.comunediroma.session;

import it.matrix.comunediroma.reader.ItinerarioItem;
import it.matrix.comunediroma.reader.ZtlItem;

import java.util.Date;
import java.util.List;

public class MobilitaSession {

    private static MobilitaSession instance= null;
    private ItinerarioItem itinerario;
    private List<ZtlItem> listZtl;
    private int itinerarioPos;
    private Date itinerarioDateAgg;
    /**
     * Defaults to 0 until a day is stored, so readers see 0 before any selection is made.
     */
    private int lastDaySelected;

    private MobilitaSession() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static MobilitaSession getInstance() {
        if (null == instance) {
            instance = new MobilitaSession();
        }
        return instance;
    }

    public ItinerarioItem getItinerario() {
        return itinerario;
    }

    public void setItinerario(ItinerarioItem itinerario) {
        this.itinerario = itinerario;
    }

    public List<ZtlItem> getListZtl() {
        return listZtl;
    }

    public void setListZtl(List<ZtlItem> listZtl) {
        this.listZtl = listZtl;
    }

    public int getItinerarioPos() {
        return itinerarioPos;
    }

    public void setItinerarioPos(int itinerarioPos) {
        this.itinerarioPos = itinerarioPos;
    }

    public Date getItinerarioDateAgg() {
        return itinerarioDateAgg;
    }

    public void setItinerarioDateAgg(Date itinerarioDateAgg) {
        this.itinerarioDateAgg = itinerarioDateAgg;
    }

    public int getLastDaySelected() {
        return lastDaySelected;
    }

    public void setLastDaySelected(int lastDaySelected) {
        this.lastDaySelected = lastDaySelected;
    }
}
