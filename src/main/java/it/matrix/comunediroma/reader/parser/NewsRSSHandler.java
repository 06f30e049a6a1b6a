/*
 * Supplies plain RSSItem instances to the shared RSSHandler parsing logic.
 */
package it.matrix.comunediroma.reader.parser;

import it.matrix.comunediroma.reader.RSSItem;

public class NewsRSSHandler
    extends RSSHandler
{
    protected RSSItem createRSSItemInstance()
    {
        return new RSSItem();
    }
}
