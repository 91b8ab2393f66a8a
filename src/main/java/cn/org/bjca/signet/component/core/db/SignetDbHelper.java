/*
 * Opens the signet.db SQLite database through one shared helper and keeps per-app user rows in a
 * table named appId followed by the APP_ID setting. getInstance creates the helper once but
 * rereads APP_ID on every call, and onCreate and onUpgrade build the table name from that static
 * value, so the name follows the most recent getInstance call. Schema errors in either callback
 * are caught and logged only when SignetConfig.logEnabled is true.
 */
package cn.org.bjca.signet.component.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.org.bjca.signet.component.core.config.SignetConfig;
import cn.org.bjca.signet.component.core.utils.AppConfig;

public class SignetDbHelper extends SQLiteOpenHelper {

    /**
     * Schema version 2; a database created at version 1 goes through onUpgrade, which adds the
     * _PRIVACY_READ_STATUS column.
     */
    private static final int version = 2;
    private static String dbName = "signet.db";
    private static SignetDbHelper instance;
    // 当前应用的 APP_ID，作为用户表名的后缀
    private static     String appId;

    private SignetDbHelper(Context context) {
        super(context, dbName, null, version);
    }

    public static synchronized SignetDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SignetDbHelper(context);
        }
        appId = AppConfig.getString(context, "APP_ID");
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql=null;
        try {
            // _MSSP_ID is the primary key, so the table holds at most one row per MSSP ID.
            sql = "CREATE TABLE  IF NOT EXISTS appId"+appId+"(_MSSP_ID VARCHAR(128) PRIMARY KEY,_TOKEN VARCHAR(256),"+
                    "_RSA_SIGN_RANDOM VARCHAR(256),_RSA_AUTH_RANDOM VARCHAR(256),_SM2_SIGN_RANDOM VARCHAR(256),_SM2_AUTH_RANDOM VARCHAR(256),_RANDOM_PIN VARCHAR(256),"+
                    "_RSA_SIGN_CERT TEXT,_RSA_AUTH_CERT TEXT,_SM2_SIGN_CERT TEXT,_SM2_AUTH_CERT TEXT,"+
                    "_HANDWRITE_IMG TEXT,_USER_NAME VARCHAR(32),_ID_CARD_NUM VARCHAR(32),_USER_PHONE VARCHAR(16),_FINGER_IV VARCHAR(128),_FINGER_ENC_RESULT VARCHAR(128),"+
                    "_RSA_OFFLINE_SIGN_RANDOM VARCHAR(256),_RSA_OFFLINE_AUTH_RANDOM VARCHAR(256),_SM2_OFFLINE_SIGN_RANDOM VARCHAR(256),_SM2_OFFLINE_AUTH_RANDOM VARCHAR(256),"+
                    "_RSA_OFFLINE_SIGN_CERT TEXT,_RSA_OFFLINE_AUTH_CERT TEXT,_SM2_OFFLINE_SIGN_CERT TEXT,_SM2_OFFLINE_AUTH_CERT TEXT,_PRIVACY_READ_STATUS VARCHAR(32))";
            db.execSQL(sql);
        } catch (Exception e) {
            if (SignetConfig.logEnabled) Log.d("DBTest", "create : " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try{

            // A table made by onCreate at version 2 already has this column, so the ALTER only
            // matters when upgrading; any exception is caught and not rethrown.
            String updateSql = "ALTER TABLE appId"+appId+" ADD _PRIVACY_READ_STATUS VARCHAR(32)";
            db.execSQL(updateSql);
        }catch (Exception e) {
            if (SignetConfig.logEnabled) Log.d("DBTest", "upgrade : " + e.getMessage());
        }
    }

}
