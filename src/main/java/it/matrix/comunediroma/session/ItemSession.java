/*
 * Abstract base for list-based sessions: it stores a list of RSS items, the selected position, the
 * current category and the last category viewed. Subclasses supply clear, which decides how the
 * state is reset.
 */
package it.matrix.comunediroma.session;

import it.matrix.comunediroma.reader.RSSItem;
import it.matrix.comunediroma.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemSession {

    /**
     * getClass is resolved at runtime, so the tag is the concrete subclass name, such as
     * NewsSession.
     */
    protected String LOG_TAG = getClass().getSimpleName();
    private List<RSSItem> listNews;
    private int position;
    private String categoryName;
    private String lastCategoryViewed;

    public ItemSession() {
        // Starts as an empty list, so getListNews returns a non-null list until setListNews
        // replaces it, possibly with null.
        listNews = new ArrayList<RSSItem>(1);
    }

    public abstract void clear();

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        Logger.debug(LOG_TAG, "setListNews() - position = " + position);
        this.position = position;
    }

    public List<RSSItem> getListNews() {
        return listNews;
    }

    public void setListNews(List<RSSItem> listNews) {
        Logger.debug(LOG_TAG, "setListNews() - listNews = " + listNews);
        this.listNews = listNews;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        Logger.debug(LOG_TAG, "setListNews() - categoryName = " + categoryName);
        this.categoryName = categoryName;
    }

    public String getLastCategoryViewed() {
        return lastCategoryViewed;
    }

    public void setLastCategoryViewed(String lastCategoryViewed) {
        this.lastCategoryViewed = lastCategoryViewed;
    }
}
