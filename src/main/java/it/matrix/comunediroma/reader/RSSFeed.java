/*
 * Holds a feed's title, its last build date and its items, kept in the order they were added.
 */
package it.matrix.comunediroma.reader;

import java.util.ArrayList;

public class RSSFeed
{
    private String          title          = null;
    private String          lastBuildDate  = null;

    /**
     * The list starts empty and grows with each addItem call.
     */
    private ArrayList<RSSItem> itemList    = new ArrayList<RSSItem>(0);

    public RSSFeed()
    {
    }

    public void addItem(RSSItem item)
    {
        itemList.add(item);
    }

    public RSSItem getItem(int location)
    {
        return itemList.get(location);
    }

    /**
     * Returns the list this feed holds, not a copy, so a caller that changes it changes the feed.
     */
    public ArrayList<RSSItem> getList()
    {
        return this.itemList;
    }

    public void setTitle(String value)
    {
        this.title = value;
    }


    public void setLastBuildDate(String value)
    {
        this.lastBuildDate = value;
    }

    public String getTitle()
    {
        return title;
    }

    public String getLastBuildDate()
    {
        return lastBuildDate;
    }

}
