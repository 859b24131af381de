/*
 * Each method hands tag and message unchanged to the Log call of its level, adding nothing of its
 * own.
 */
package norridex.lht201.csst.horn.alarm4home.common;

import android.util.Log;

/**
 * Logging shortcuts to android.util.Log.
 */
public class Lg {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
