/*
 * Stores the state of the utility screens in one lazily created instance: the category name, the
 * URLs for the detail list and the single detail, a flag for whether the item list must be loaded,
 * and the selected index. clearSession resets everything by replacing the instance.
 */
package it.matrix.comunediroma.session;

/**
 * Session specifica per il dettaglio e per la nuova categoria caricata
 */
public class UtilitaSession {
    private static UtilitaSession instance = null;

    private String categoryName;
    private String categoryDetailListUrl;
    private String utilitaDetailUrl;
    /**
     * Starts true, so a new or cleared session asks for the item list to be loaded until
     * setLoadItemList(false) is called.
     */
    private boolean isLoadItemList = true;
    private int selectedItemIndex;

    private UtilitaSession() {

    }

    public static UtilitaSession getInstance() {
        if (instance == null)
            instance = new UtilitaSession();
        return instance;
    }

    /**
     * Replaces the shared instance rather than resetting fields. Code still holding the old
     * reference keeps the old values, and the next getInstance returns the fresh object with the
     * flag true and index 0.
     */
    public void clearSession() {
        instance = new UtilitaSession();
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryDetailListUrl() {
        return categoryDetailListUrl;
    }

    public void setCategoryDetailListUrl(String categoryDetailListUrl) {
        this.categoryDetailListUrl = categoryDetailListUrl;
    }

    public String getUtilitaDetailUrl() {
        return utilitaDetailUrl;
    }

    public void setUtilitaDetailUrl(String utilitaDetailUrl) {
        this.utilitaDetailUrl = utilitaDetailUrl;
    }

    public boolean isLoadItemList() {
        return isLoadItemList;
    }

    public void setLoadItemList(boolean isLoadItemList) {
        this.isLoadItemList = isLoadItemList;
    }

    public int getSelectedItemIndex() {
        return selectedItemIndex;
    }

    public void setSelectedItemIndex(int selectedItemIndex) {
        this.selectedItemIndex = selectedItemIndex;
    }

    /**
     * Prints only the three string fields; the load flag and the selected index are left out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("UtilitaSession");
        sb.append("{categoryName='").append(categoryName).append('\'');
        sb.append(", categoryDetailListUrl='").append(categoryDetailListUrl).append('\'');
        sb.append(", utilitaDetailUrl='").append(utilitaDetailUrl).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
