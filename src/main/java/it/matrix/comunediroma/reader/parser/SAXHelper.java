package it.matrix.comunediroma.reader.parser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Helper per un parser di tipo SAX.
 */
public class SAXHelper
{
    /**
     * 30 * 1000 = 30000 ms, that is 30 seconds, used as both connect and read timeout.
     */
    private final int TIMEOUT_MILLIS = 30 * 1000; 

    /**
     * Costruttore.
     */
    public SAXHelper()
    {
    }

    /**
     * Effettua il parsing del contenuto di una {@link URL} utilizzando un
     * handler di tipo SAX.
     * 
     * @param handler
     *            Gestore degli elementi SAX.
     * @param urlParsing
     *            URL da parsare.
     * @throws ParserException
     *             Se si verifica un errore durante il parsing.
     */
    public void parseContent(DefaultHandler handler, URL urlParsing)
        throws ParserException
    {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try
        {
            SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
            mySAXParserFactory.setNamespaceAware(true);
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
            XMLReader myXMLReader = mySAXParser.getXMLReader();
            // Le entita' esterne non vengono risolte, se il parser lo consente.
            try
            {
                // Parsers that do not recognise or support the feature throw a SAXException
                // subclass, which is ignored here so parsing still proceeds.
                myXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            }
            catch (SAXException ex)
            {
                ;
            }
            try
            {
                myXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException ex)
            {
                ;
            }
            myXMLReader.setContentHandler(handler);

            // The connection is opened only after the reader is set up. The cast requires an http
            // or https URL; any other scheme fails inside the try and is wrapped.
            connection = (HttpURLConnection)urlParsing.openConnection();

            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);

            inputStream = connection.getInputStream();

            InputSource myInputSource = new InputSource(inputStream);
            myXMLReader.parse(myInputSource);
        }
        catch (Throwable th)
        {
            // Every failure, including Errors, reaches the caller as ParserException carrying the
            // URL.
            throw new ParserException("Error while parsing " + urlParsing, th);
        }
        finally
        {
            // Close failures are swallowed so they cannot replace an exception thrown by the
            // parse.
            if (connection != null)
            {
                connection.disconnect();
            }

            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException ex)
                {
                    ;
                }
            }
        }
    }
}
