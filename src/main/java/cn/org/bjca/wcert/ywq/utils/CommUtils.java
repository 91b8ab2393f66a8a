/*
 * Reads the app's own version info and turns image addresses from JS into file paths. Both version
 * getters share getPackageInfo.
 */
package cn.org.bjca.wcert.ywq.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 应用信息与路径工具
 */
public class CommUtils {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found, so failure becomes an unchecked
            // exception instead of a checked one.
            throw new IllegalStateException(e);
        }
    }

    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getAppVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * JS传来的图片地址（file://、content:// 或文件路径）转为文件路径
     */
    public static String getAbsolutePath(Activity activity, String uriOrPath) {
        if (uriOrPath == null) {
            return null;
        }
        Uri uri = Uri.parse(uriOrPath);
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            // Asks the content provider for the MediaStore DATA column. The method returns null
            // when the cursor is null or has no rows, or when the column holds no value.
            String[] columns = {MediaStore.Images.Media.DATA};
            Cursor cursor = activity.getContentResolver().query(uri, columns, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(columns[0]));
                    }
                } finally {
                    cursor.close();
                }
            }
            return null;
        }
        // Anything without a file or content scheme is returned unchanged. This includes a plain
        // path such as "/sdcard/a.png", whose scheme parses as null.
        return uriOrPath;
    }
}
