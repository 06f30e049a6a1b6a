/*
 * Wraps android.util.Log with one method per level, each with and without a Throwable. Every call
 * is dropped unless logActive is true, and it starts false, so by default nothing reaches the
 * system log. Tag and message are passed through unchanged.
 */
package it.matrix.comunediroma.utility;

import android.util.Log;

public class Logger
{

    private static boolean logActive = false; // SE SETTATO A TRUE ACCENDIAMO DI FATTO I LOG ALTRIMENTI LI LASCIAMO NASCOSTI

    public static void verbose(String tag, String msg)
    {
        if (logActive)
            Log.v(tag, msg);

    }

    /**
     * The Throwable overloads pass t on to Log, so its stack trace is written after the message.
     */
    public static void verbose(String tag, String msg, Throwable t)
    {
        if (logActive)
            Log.v(tag, msg, t);
    }

    public static void debug(String tag, String msg)
    {
        if (logActive)
            Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t)
    {
        if (logActive)
            Log.d(tag, msg, t);
    }

    public static void info(String tag, String msg)
    {
        if (logActive)
            Log.i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable t)
    {
        if (logActive)
            Log.i(tag, msg, t);
    }

    public static void warning(String tag, String msg)
    {
        if (logActive)
            Log.w(tag, msg);
    }

    public static void warning(String tag, String msg, Throwable t)
    {
        if (logActive)
            Log.w(tag, msg, t);
    }

    public static void error(String tag, String msg)
    {
        if (logActive)
            Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t)
    {
        if (logActive)
            Log.e(tag, msg, t);
    }

}
