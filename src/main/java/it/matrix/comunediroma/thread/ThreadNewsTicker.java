/*
 * Parses the news ticker feed on a background thread and notifies the Handler only when parsing
 * succeeds.
 */
package it.matrix.comunediroma.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import it.matrix.comunediroma.reader.parser.NewsRSSXmlParser;
import it.matrix.comunediroma.utility.Utils;

public class ThreadNewsTicker extends Thread {

    private String url;
    private Handler handler;
    private NewsRSSXmlParser parser;


    public ThreadNewsTicker(Handler handler, NewsRSSXmlParser parser, String url) {
        this.handler = handler;
        this.parser = parser;
        this.url = url;
    }

    public void run() {
        try {
            parser.ParsingNewsTicker(url);
            notifyMessage(Utils.SUCCESS, "ok");
        } catch (Throwable e) {
            notifyMessage(Utils.ERROR, "ok");
        }
    }

    /**
     * Sends a message only for SUCCESS, so on failure the handler gets no message at all.
     */
    private void notifyMessage(int esito, String value) {
        Message msg = handler.obtainMessage();
        msg.arg1 = esito;
        if (esito==Utils.SUCCESS) {
            Bundle bundle = new Bundle();
            bundle.putString("NewsTicker", "" + value);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
}
