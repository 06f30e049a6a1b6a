/*
 * Event list session with one eagerly created instance; clear swaps in a fresh object, so
 * references obtained earlier keep the old data.
 */
package it.matrix.comunediroma.session;

public class EventiSession extends ItemSession {

    private static EventiSession instance = new EventiSession();

    public static synchronized EventiSession getInstance() {
        return instance;
    }

    public void clear() {
        instance = new EventiSession();
    }
}
