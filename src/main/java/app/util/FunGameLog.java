package app.util;

import android.util.Log;

/**
 * Thin android.util.Log wrappers. logDebug always uses TAG, and logErrorWithTag prefixes the
 * message, so "x" under tag T is logged as "[BeldaFenSDK] x".
 */
public class FunGameLog {
    public static final String TAG = "BeldaFenSDK";

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logErrorWithTag(String tag, String msg) {
        Log.e(tag, "[" + TAG + "] " + msg);
    }
}
