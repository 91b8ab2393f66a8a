/*
 * Forwards reads and writes to AppConfig, so both classes see the same keys.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;

/**
 * 与 AppConfig 同一存储
 */
public class SharedPrefUtil {

    public static String getString(Context context, String key) {
        return AppConfig.getString(context, key);
    }

    public static void putString(Context context, String key, String value) {
        AppConfig.putString(context, key, value);
    }
}
