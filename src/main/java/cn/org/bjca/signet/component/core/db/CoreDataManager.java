/*
 * Stores per-user values in a SQLite table named after the current APP_ID, with one row per MSSP
 * ID. getInstance creates the table for the APP_ID of that moment, while table() is recomputed on
 * every call. Read and write errors become a SignetException with the default code, whereas
 * hasUser and hasCert turn errors into false.
 */
package cn.org.bjca.signet.component.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;

import java.util.HashMap;

/**
 * 用户数据：SignetDbHelper 的表 appId+APP_ID，每个 MSSP ID 一行，列名见 SignetDbHelper。
 * 读不到的值为 ""。
 */
public class CoreDataManager {

    /**
     * These are the columns hasCert checks, in this order. A non-empty value in any one of them
     * means the user has a certificate.
     */
    private static final String[] ONLINE_CERTS = {"_RSA_SIGN_CERT", "_RSA_AUTH_CERT", "_SM2_SIGN_CERT", "_SM2_AUTH_CERT"};

    private final Context context;
    private final SignetDbHelper helper;

    private CoreDataManager(Context context) {
        this.context = context.getApplicationContext();
        this.helper = SignetDbHelper.getInstance(context);
    }

    public static CoreDataManager getInstance(Context context) {
        CoreDataManager manager = new CoreDataManager(context);
        // 表名随 APP_ID 变化，当前 APP_ID 的表不存在时建表
        SQLiteDatabase db = manager.helper.getWritableDatabase();
        manager.helper.onCreate(db);
        return manager;
    }

    private String table() {
        // For example, APP_ID "demo" gives the table "appIddemo".
        return "appId" + AppConfig.getString(context, "APP_ID");
    }

    /**
     * 首次调用接口时的初始化：建好当前应用的表并记录已初始化
     */
    public void batchInit() {
        helper.onCreate(helper.getWritableDatabase());
        AppConfig.putString(context, "IS_FIRST_CALLED_INTERFACE", "true");
    }

    /**
     * Errors such as an unknown column are wrapped into a SignetException with the default code
     * and a message prefixed with "异常:". A null msspId is queried as the text "null".
     */
    public String getValue(String msspId, String column) throws SignetException {
        try (Cursor cursor = helper.getReadableDatabase().query(table(), new String[]{column}, "_MSSP_ID=?",
                new String[]{String.valueOf(msspId)}, null, null, null)) {
            String value = cursor.moveToFirst() ? cursor.getString(0) : null;
            return value == null ? "" : value;
        } catch (Exception e) {
            throw new SignetException("异常:" + e.getMessage());
        }
    }

    public void setValue(String msspId, String column, String value) throws SignetException {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(column, value);
            // The update runs first and the insert happens only when no row matched, which keeps
            // one row per MSSP ID. The insert must add _MSSP_ID because a new row needs its key.
            if (db.update(table(), values, "_MSSP_ID=?", new String[]{msspId}) == 0) {
                values.put("_MSSP_ID", msspId);
                db.insertOrThrow(table(), null, values);
            }
        } catch (Exception e) {
            throw new SignetException("异常:" + e.getMessage());
        }
    }

    /**
     * Any query failure, such as a missing table, is reported as false instead of being thrown.
     */
    public boolean hasUser(String msspId) {
        try (Cursor cursor = helper.getReadableDatabase().query(table(), new String[]{"_MSSP_ID"}, "_MSSP_ID=?",
                new String[]{String.valueOf(msspId)}, null, null, null)) {
            return cursor.moveToFirst();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 本地是否有该用户的协同证书
     */
    public boolean hasCert(String msspId) {
        for (String column : ONLINE_CERTS) {
            try {
                if (getValue(msspId, column).length() > 0) return true;
            } catch (SignetException e) {
                // A read failure on one column stops the scan and reports no certificate; the
                // remaining columns are not checked.
                return false;
            }
        }
        return false;
    }

    public void clearUser(String msspId) throws SignetException {
        try {
            // Deleting an MSSP ID that has no row affects nothing and does not throw.
            helper.getWritableDatabase().delete(table(), "_MSSP_ID=?", new String[]{msspId});
        } catch (Exception e) {
            throw new SignetException("异常:" + e.getMessage());
        }
    }

    /**
     * 本机的用户（激活时已保存证书的）：MSSP ID 到用户名
     */
    public HashMap<String, String> getUserList(Context context) throws SignetException {
        HashMap<String, String> users = new HashMap<>();
        try (Cursor cursor = helper.getReadableDatabase().query(table(), new String[]{"_MSSP_ID", "_USER_NAME"},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Each row costs up to one extra query per certificate column through hasCert. A
                // NULL user name is stored as "", and rows without any certificate are left out.
                if (hasCert(cursor.getString(0))) users.put(cursor.getString(0), cursor.isNull(1) ? "" : cursor.getString(1));
            }
        } catch (Exception e) {
            throw new SignetException("异常:" + e.getMessage());
        }
        return users;
    }
}
