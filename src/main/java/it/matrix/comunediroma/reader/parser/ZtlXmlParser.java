/*
 * Turns a URL string into a ZTL calendar. parseXml first checks that the string is a valid URL,
 * then runs a SAX parse of the content behind it through a new ZtlHandler, and returns the
 * calendar the handler built. A malformed URL is logged and rethrown as ParserException, whose
 * message is the localized URL error text followed by the bad URL.
 */
package it.matrix.comunediroma.reader.parser;

import android.content.Context;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.utility.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MultiMap;

public class ZtlXmlParser {

    private Context context;
    private URL parsingUrl;
    private List<ZtlGiornoItem> giorni;
    private SAXHelper sax;
    private MultiMap map;
    /**
     * Maps day keys to ints: "oggi" maps to 1, "2" through "7" map to themselves, and "1" maps to
     * 8, so "1" gets the value after "7".
     */
    public static final Map<String, Integer> DAY_ZTL_MAP = new HashMap<String, Integer>() {
        {
            put("oggi", 1);
            put("2", 2);
            put("3", 3);
            put("4", 4);
            put("5", 5);
            put("6", 6);
            put("7", 7);
            put("1", 8);

        }
    };

    public ZtlXmlParser(Context context) {
        this.context = context;
    }

    /**
     * Returns calendar data of ZTL
     */
    public ZTLCalendarioItem parseXml(String url)
            throws ParserException {
        try {
            this.parsingUrl = new URL(url);
        } catch (MalformedURLException e) {
            Logger.error(getClass().getName(), context.getString(R.string.url_error), e);
            throw new ParserException(context.getString(R.string.url_error) + url, e);
        }

        // A new helper and a new handler on every call, so data collected by an earlier parse is
        // never carried into this result.
        sax = new SAXHelper();
        ZtlHandler dataHandler = new ZtlHandler();
        sax.parseContent(dataHandler, this.parsingUrl);
        return dataHandler.getCalendarioZTL();

    }

    private MultiMap createFakeObj() {
        return null;
    }


}
