/*
 * Writes error-level logcat entries, with their stack trace.
 */
package cn.org.bjca.sdk.core.utils;

import android.util.Log;

/**
 * Logcat under the SDK's tag.
 */
public class Logs {
    private static final String TAG = "BJCASDK";

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void e(Throwable t) {
        // String.valueOf turns a null message into the text null.
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
