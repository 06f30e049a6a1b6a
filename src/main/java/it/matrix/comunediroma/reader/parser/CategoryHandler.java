/*
 * A SAX handler that turns item elements into a list of CategoryRSS objects, taking each item's
 * url attribute and the text of its name child. startElement starts a new CategoryRSS for each
 * item and sets currentState to state_name inside a name element. characters appends text only in
 * that state and only after the first item has been seen. endElement adds the current object to
 * the list when an item closes and resets the state, and getCategory returns that list once
 * parsing ends.
 */
package it.matrix.comunediroma.reader.parser;

import it.matrix.comunediroma.reader.CategoryRSS;
import it.matrix.comunediroma.utility.Logger;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategoryHandler extends DefaultHandler
{
    private String LOG_TAG = getClass().getSimpleName();

    // Costanti per gli stati
    final int state_unknown = 0;
    /**
     * currentState tells where incoming text belongs: state_name means inside a name element, and
     * any other value means the text is ignored.
     */
    final int state_name = 1;
    int currentState = state_unknown;

    // Set once an item element has been found
    boolean itemFound = false;

    CategoryRSS categoryItem = null;
    ArrayList<CategoryRSS> listOfCategory = new ArrayList<CategoryRSS>();

    public CategoryHandler()
    {
        super();
    }

    // Ritorna la lista delle categorie
    public ArrayList<CategoryRSS> getCategory()
    {
        return this.listOfCategory;
    }

    @Override
    public void startDocument() throws SAXException
    {
        Logger.verbose(LOG_TAG, "startDocument()");
        // The object made here is replaced at the first item start; until then itemFound stays
        // false, so this object receives no text.
        this.categoryItem = new CategoryRSS();
    }

    @Override
    public void endDocument() throws SAXException
    {
        Logger.verbose(LOG_TAG, "endDocument()");
        Logger.verbose(LOG_TAG, "listOfCategory = " + listOfCategory);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        Logger.verbose(LOG_TAG, "startElement() uri = " + uri + ", localName = " + localName + ", qName = " + qName);
        if (localName.equalsIgnoreCase("item"))
        {
            // itemFound is never reset, so after the first item it stays true for the rest of the
            // document.
            this.itemFound = true;
            this.categoryItem = new CategoryRSS();
            this.categoryItem.setUrl(attributes.getValue("url"));
            // Every other start tag resets the state, so text inside children other than name is
            // skipped.
            currentState = state_unknown;

        }
        else if (localName.equalsIgnoreCase("name"))
        {
            currentState = state_name;
        }
        else
        {
            currentState = state_unknown;
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        Logger.verbose(LOG_TAG, "endElement() uri = " + uri + ", localName = " + localName + ", qName = " + qName);
        if (localName.equalsIgnoreCase("item"))
        {
            Logger.verbose(LOG_TAG, "categoryItem = " + categoryItem);
            // Each closing item adds the current object. If an item holds two name elements, their
            // texts are joined, because the name is appended to and not replaced.
            this.listOfCategory.add(categoryItem);
        }
        // Resetting on every end tag stops the text that follows a closing name from being added
        // to the name.
        currentState = state_unknown;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        final String strCharacters = new String(ch, start, length);
        Logger.verbose(LOG_TAG, "characters() strCharacters = " + strCharacters);
        if (this.itemFound)
        {

            switch (currentState)
            {

                case state_name:
                    // The parser may hand the name over in several pieces, as around an entity.
                    String name = this.categoryItem.getName();
                    this.categoryItem.setName(name == null ? strCharacters : name + strCharacters);
                    break;
                default:
                    break;
            }

        }
    }
}
