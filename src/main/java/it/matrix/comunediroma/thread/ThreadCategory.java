/*
 * Runs the parsing of one category URL off the calling thread and reports the result to a Handler.
 * parsingCategory is called with the stored URL, and a success or error message is then posted to
 * the handler. Results themselves are not passed back; the message only signals completion.
 */
package it.matrix.comunediroma.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import it.matrix.comunediroma.reader.parser.GeneralParser;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

/**
 * Thread utilizzato per gestire il recupero del file xml di una categoria
 */
public class ThreadCategory extends Thread {
    private final String LOG_TAG = getClass().getSimpleName();
    private Handler handler;
    private GeneralParser parser;
    private String url;


    public ThreadCategory(Handler handler, GeneralParser parser, String url) {
        this.handler = handler;
        this.parser = parser;
        this.url = url;
    }


    /**
     * Catches Throwable, so Errors as well as exceptions become an ERROR message with value "ko"
     * instead of ending the thread silently.
     */
    public void run() {
        try {
            parser.parsingCategory(url);
            //notifico il completamento del parsing
            notifyMessage(Utils.SUCCESS, "ok");
        } catch (Throwable e) {
            Logger.error(LOG_TAG, "", e);
            notifyMessage(Utils.ERROR, "ko");
        }
    }

    /**
     * arg1 carries the result code, and the bundle carries the value under the key "Category".
     */
    private void notifyMessage(int esito, String value) {
        Message msg = handler.obtainMessage();
        msg.arg1 = esito;
        Bundle bundle = new Bundle();

        // Concatenating with "" turns a null value into the text "null" instead of storing null.
        bundle.putString("Category", "" + value);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
