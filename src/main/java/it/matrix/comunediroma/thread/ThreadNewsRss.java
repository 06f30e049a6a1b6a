/*
 * Parses an RSS feed from a URL on a background thread and posts a completion message to the
 * Handler. On success the bundle key "NewsRss" holds "ok"; on a ParserException it holds that
 * exception's message.
 */
package it.matrix.comunediroma.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import it.matrix.comunediroma.reader.parser.NewsRSSXmlParser;
import it.matrix.comunediroma.reader.parser.ParserException;
import it.matrix.comunediroma.utility.Utils;

/**
 * Thread utilizzato per gestire il recupero del feed rss
 */
public class ThreadNewsRss extends Thread {

    private Handler handler;
    private NewsRSSXmlParser parser;
    private String url;


    public ThreadNewsRss(Handler handler, NewsRSSXmlParser parser, String url) {
        this.handler = handler;
        this.parser = parser;
        this.url = url;
    }

    @Override
    public void run() {
        // Only ParserException is caught, so any other exception leaves run without a message
        // being posted.
        try {
            parser.parsingFeed(url);
            //notifico il completamento del parsing
            notifyMessage(Utils.SUCCESS, "ok");
        } catch (ParserException e) {
            notifyMessage(Utils.ERROR, e.getMessage());
        }
    }

    /**
     * esito is not written to arg1, so the handler can tell success from failure only by the
     * bundle text under "NewsRss".
     */
    private void notifyMessage(int esito, String value) {
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("NewsRss", "" + value);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

}
