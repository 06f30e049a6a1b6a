/*
 * News list session with one eagerly created instance; clear swaps in a fresh object, so
 * references obtained earlier keep the old data.
 */
package it.matrix.comunediroma.session;

public class NewsSession extends ItemSession {

    private static NewsSession instance = new NewsSession();

    public static synchronized NewsSession getInstance() {
        return instance;
    }

    @Override
    public void clear() {
        instance = new NewsSession();
    }
}
