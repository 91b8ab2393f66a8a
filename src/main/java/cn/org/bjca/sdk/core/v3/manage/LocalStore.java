/*
 * Wraps one private SharedPreferences file that holds every SDK value as a string. init must run
 * before put, and getString returns null until it has. Non-string values are stored through
 * String.valueOf, so readers parse them back themselves, as PinStore does with its expiry time.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key/value store (SharedPreferences), opened by the SDK with the application context.
 */
public class LocalStore {
    private static final String FILE = "ywxLocalStore";
    private static SharedPreferences prefs;

    public static void init(Context context) {
        // The application context is used so the held prefs never keep an activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** null when nothing is kept, or before the SDK has opened the store */
    public static String getString(String key) {
        return prefs == null ? null : prefs.getString(key, null);
    }

    /** A null value removes the key. */
    public static void put(String key, Object value) {
        // commit writes synchronously, so the value is on disk when put returns.
        prefs.edit().putString(key, value == null ? null : String.valueOf(value)).commit();
    }
}
