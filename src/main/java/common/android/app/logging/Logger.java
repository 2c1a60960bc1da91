package common.android.app.logging;

import android.util.Log;

/**
 * App logger: hands each line on to android.util.Log (both the short and the long spellings).
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, text(message));
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, text(message));
    }

    public static void info(String tag, String message) {
        i(tag, message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, text(message));
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, text(message), error);
    }

    public static void error(String tag, String message, Throwable error) {
        e(tag, message, error);
    }

    /** Log refuses a null message (e.g. a Throwable without one), so it is written as "null". */
    private static String text(String message) {
        return message == null ? "null" : message;
    }
}
