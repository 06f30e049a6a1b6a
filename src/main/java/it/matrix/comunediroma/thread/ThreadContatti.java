/*
 * Fetches and parses the contacts from a URL on a background thread, then tells the Handler how it
 * went. On failure the handler receives the exception message under the bundle key "Contatti", and
 * on success it receives "ok".
 */
package it.matrix.comunediroma.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import it.matrix.comunediroma.reader.parser.NewsRSSXmlParser;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

public class ThreadContatti extends Thread {
    private final String LOG_TAG = getClass().getSimpleName();
    private String url;
    private Handler handler;
    private NewsRSSXmlParser parser;


    public ThreadContatti(Handler handler, NewsRSSXmlParser parser, String url) {
        this.handler = handler;
        this.parser = parser;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            parser.parsingContatti(url);
            //notifico il completamento del parsing
            notifyMessage(Utils.SUCCESS, "ok");
        } catch (Throwable e) {
            Logger.error(LOG_TAG, "errore durante il parsing dei contatti", e);
            // getMessage can be null; notifyMessage then stores the text "null", because it
            // concatenates the value with "".
            notifyMessage(Utils.ERROR, e.getMessage());
        }
    }

    /**
     * arg1 holds SUCCESS or ERROR, so receivers can branch on it without reading the bundle.
     */
    private void notifyMessage(int esito, String value) {
        Message msg = handler.obtainMessage();
        msg.arg1 = esito;
        Bundle bundle = new Bundle();
        bundle.putString("Contatti", "" + value);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

}
