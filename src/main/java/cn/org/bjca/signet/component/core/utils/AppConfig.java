/*
 * Keeps the component's settings as strings in two private SharedPreferences files, a current one
 * and a legacy one. The readConfig/writeConfig and getValue/setValue pairs reach the current file.
 * readPref, writePref and clearAll reach only the legacy file.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 组件配置存储（SharedPreferences）。当前配置一个文件，旧版本（2.1及以前）的数据另一个文件；
 * 调用方使用的几组方法名指向同一存储。未设置的键读出 ""。
 */
public class AppConfig {

    private static final String CONFIG_FILE = "signet_config";
    private static final String LEGACY_FILE = "signet_legacy";

    private static SharedPreferences store(Context context, String name) {
        // Goes through the application context, so any Context, Activity or not, reaches the same
        // files.
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as "", never null, so callers test with isEmpty rather than a null
        // check.
        return store(context, CONFIG_FILE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously, so the value is on disk when the call returns, and a call
        // on the main thread waits for the write.
        store(context, CONFIG_FILE).edit().putString(key, value).commit();
    }

    public static String readConfig(Context context, String key) {
        return getString(context, key);
    }

    public static void writeConfig(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String getValue(Context context, String key) {
        return getString(context, key);
    }

    public static void setValue(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String getLegacyString(Context context, String key) {
        return store(context, LEGACY_FILE).getString(key, "");
    }

    public static void putLegacyString(Context context, String key, String value) {
        store(context, LEGACY_FILE).edit().putString(key, value).commit();
    }

    public static void clearLegacyData(Context context) {
        store(context, LEGACY_FILE).edit().clear().commit();
    }

    public static String readPref(Context context, String key) {
        return getLegacyString(context, key);
    }

    public static void writePref(Context context, String key, String value) {
        putLegacyString(context, key, value);
    }

    /**
     * Clears only the legacy file; keys in the current file, such as the saved device id, survive.
     */
    public static void clearAll(Context context) {
        clearLegacyData(context);
    }
}
