/*
 * Thin pass-throughs to android.util.Log at the debug and info levels, under the caller's tag.
 */
package unnamed;

import android.util.Log;

/**
 * Debug and info logging.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }
}
