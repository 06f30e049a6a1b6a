/*
 * Loads and parses the utility data from a URL on a background thread, then reports success or
 * error to the Handler. The result code goes in arg1 and the bundle text is "ok" in both cases.
 */
package it.matrix.comunediroma.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import it.matrix.comunediroma.reader.parser.UtilitaXmlParser;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

public class ThreadUtilita extends Thread {

    private UtilitaXmlParser parser;
    private Handler handler;
    private String url;

    /**
     * Takes the URL first and the handler last, the opposite order from the other thread classes.
     */
    public ThreadUtilita(String url, UtilitaXmlParser parser, Handler handler) {
        this.url = url;
        this.parser = parser;
        this.handler = handler;
    }

    public void run() {

        try {
            parser.parseUtilitaXml(url);
            notifyMessage(Utils.SUCCESS, "ok");
        } catch (Throwable e) {
            Logger.error(getClass().getName(), "errore nel recupero dei dati ", e);
            notifyMessage(Utils.ERROR, "ok");
        }
    }

    /**
     * Uses the bundle key "Category", the same key as ThreadCategory, so a shared handler cannot
     * tell the two senders apart by key.
     */
    private void notifyMessage(int esito, String value) {
        Message msg = handler.obtainMessage();
        msg.arg1 = esito;
        Bundle bundle = new Bundle();
        bundle.putString("Category", "" + value);
        msg.setData(bundle);
        Logger.verbose(getClass().getSimpleName(), "Il thread utilita' notifica il fragment");
        handler.sendMessage(msg);
    }
}
