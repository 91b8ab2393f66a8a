/*
 * Process-wide key-value store backed by a single private SharedPreferences file. getInstance
 * returns the singleton, and init must run once before save or get. Otherwise mPreferences is null
 * and they throw NullPointerException.
 */
package cn.org.bjca.wcert.ywq.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 初始化和存取native层的持久数据（键值对），Application创建后即可使用，包括Activity的attachBaseContext。
 */
public class DataStorageModel {

    private static final String STORAGE_NAME = "ywqStorage";
    private static DataStorageModel instance = null;
    private SharedPreferences mPreferences;

    private DataStorageModel() {
    }

    /**
     * Synchronized so that two threads calling it together still create only one instance.
     */
    public static synchronized DataStorageModel getInstance() {
        if (instance == null) {
            instance = new DataStorageModel();
        }
        return instance;
    }

    public DataStorageModel init(Context context) {
        // Uses the application context, so passing an Activity does not keep that Activity alive.
        // Calling init again simply rebinds to the same file.
        mPreferences = context.getApplicationContext().getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        return this;
    }

    public boolean save(String key, String value) {
        // commit writes synchronously and returns whether the write succeeded, so calling this on
        // the UI thread blocks until the file is written.
        return mPreferences.edit().putString(key, value).commit();
    }

    public String get(String key, String def) {
        return mPreferences.getString(key, def);
    }
}
