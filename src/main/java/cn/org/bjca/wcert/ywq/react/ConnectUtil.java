/*
 * Reads values that React Native's AsyncStorage keeps in the SQLite table "catalystLocalStorage",
 * so native code can see what JavaScript stored. A lazily created singleton holds the
 * ReactDatabaseSupplier for the application context. Both readers split the keys into batches of
 * up to MAX_SQL_KEYS and query each batch with a "key IN (?, ...)" clause from buildKeySelection
 * and buildKeySelectionArgs: getValuesForSqlite returns [key, value] rows, getValueFromSqlite a
 * map with double quotes stripped from values. Keys with no stored row come back with a null
 * value, and an exception while reading a cursor makes either method return null.
 */
package cn.org.bjca.wcert.ywq.react;

import android.database.Cursor;
import android.text.TextUtils;

import cn.org.bjca.wcert.ywq.MainApplication;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.common.ReactConstants;
import com.facebook.react.modules.storage.ReactDatabaseSupplier;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ConnectUtil {
    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance.
     */
    private static volatile ConnectUtil instance;

    private ConnectUtil() {
        mReactDatabaseSupplier = ReactDatabaseSupplier.getInstance(MainApplication.getContext());
    }

    public static ConnectUtil getInstance() {
        if (instance == null) {
            synchronized (ConnectUtil.class) {
                if (instance == null) {
                    instance = new ConnectUtil();
                }
            }
        }
        return instance;
    }

    final String TABLE_CATALYST = "catalystLocalStorage";
    final String KEY_COLUMN = "key";
    final String VALUE_COLUMN = "value";
    /**
     * Keeps each query at or below 999 bound parameters, SQLite's long-standing default limit per
     * statement.
     */
    private final int MAX_SQL_KEYS = 999;
    private boolean mShuttingDown = false;

    private ReactDatabaseSupplier mReactDatabaseSupplier;

    public WritableArray getValuesForSqlite(WritableArray keys) {

        String[] columns = {KEY_COLUMN, VALUE_COLUMN};
        HashSet<String> keysRemaining = new HashSet<>();
        WritableArray data = Arguments.createArray();

        // For 1500 keys the batches are keyStart 0 with 999 keys and keyStart 999 with 501.
        for (int keyStart = 0; keyStart < keys.size(); keyStart += MAX_SQL_KEYS) {
            int keyCount = Math.min(keys.size() - keyStart, MAX_SQL_KEYS);

            Cursor cursor = mReactDatabaseSupplier.get().query(
                    TABLE_CATALYST,
                    columns,
                    buildKeySelection(keyCount),
                    buildKeySelectionArgs(keys, keyStart, keyCount),
                    null,
                    null,
                    null);
            keysRemaining.clear();

            try {
                // Compared with the total key count, so with several batches every batch's keys
                // are first marked missing and then unmarked as rows are found.
                if (cursor.getCount() != keys.size()) {
                    // some keys have not been found - insert them with null into the final array
                    for (int keyIndex = keyStart; keyIndex < keyStart + keyCount; keyIndex++) {
                        keysRemaining.add(keys.getString(keyIndex));
                    }
                }

                if (cursor.moveToFirst()) {
                    do {
                        WritableArray row = Arguments.createArray();
                        row.pushString(cursor.getString(0));
                        row.pushString(cursor.getString(1));
                        data.pushArray(row);
                        keysRemaining.remove(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                FLog.w(ReactConstants.TAG, e.getMessage(), e);
                // Returning null also discards rows gathered from earlier batches.
                return null;
            } finally {
                cursor.close();
            }

            // Missing keys follow the found rows in HashSet order, so the output order can differ
            // from the input order.
            for (String key : keysRemaining) {
                WritableArray row = Arguments.createArray();
                row.pushString(key);
                row.pushNull();
                data.pushArray(row);
            }
            keysRemaining.clear();
        }

        return data;
    }

    public Map getValueFromSqlite(WritableArray keys) {
        String[] columns = {KEY_COLUMN, VALUE_COLUMN};
        HashSet<String> keysRemaining = new HashSet<>();

        Map map = new HashMap();

        for (int keyStart = 0; keyStart < keys.size(); keyStart += MAX_SQL_KEYS) {
            int keyCount = Math.min(keys.size() - keyStart, MAX_SQL_KEYS);

            Cursor cursor = mReactDatabaseSupplier.get().query(
                    TABLE_CATALYST,
                    columns,
                    buildKeySelection(keyCount),
                    buildKeySelectionArgs(keys, keyStart, keyCount),
                    null,
                    null,
                    null);
            keysRemaining.clear();

            try {
                if (cursor.getCount() != keys.size()) {
                    // some keys have not been found - insert them with null into the result
                    for (int keyIndex = keyStart; keyIndex < keyStart + keyCount; keyIndex++) {
                        keysRemaining.add(keys.getString(keyIndex));
                    }
                }

                if (cursor.moveToFirst()) {
                    do {
                        String key = cursor.getString(0);
                        // A stored null becomes "", while a key with no row maps to null; every
                        // double quote is removed, so a stored "\"abc\"" reads as abc.
                        String value = "";
                        if (cursor.getString(1) != null)
                            value = cursor.getString(1).replaceAll("\"", "");

                        map.put(key, value);
                        keysRemaining.remove(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                FLog.w(ReactConstants.TAG, e.getMessage(), e);
                return null;
            } finally {
                cursor.close();
            }

            for (String key : keysRemaining) {
                map.put(key, null);
            }
            keysRemaining.clear();
        }

        return map;
    }

    String buildKeySelection(int selectionCount) {
        String[] list = new String[selectionCount];
        Arrays.fill(list, "?");
        // Three keys give "key IN (?, ?, ?)"; the values are bound separately as selection args.
        return KEY_COLUMN + " IN (" + TextUtils.join(", ", list) + ")";
    }

    String[] buildKeySelectionArgs(ReadableArray keys, int start, int count) {
        // Copies keys[start] to keys[start + count - 1] in order, matching the placeholders.
        String[] selectionArgs = new String[count];
        for (int keyIndex = 0; keyIndex < count; keyIndex++) {
            selectionArgs[keyIndex] = keys.getString(start + keyIndex);
        }
        return selectionArgs;
    }
}
