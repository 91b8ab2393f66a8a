// Stand-in for the badge provider of the Huawei and Honor launchers (authorities com.huawei.android.launcher.settings and com.hihonor.android.launcher.settings), another app on the phone: it keeps each app icon's badge count.
package com.huawei.android.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class LauncherProvider extends ContentProvider {
    private final Map<String, Integer> mBadges = new HashMap<>();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"change_badge".equals(method) || extras == null || extras.getString("package") == null
                || extras.getString("class") == null) {
            throw new IllegalArgumentException("change_badge needs package and class");
        }
        mBadges.put(extras.getString("package") + "/" + extras.getString("class"), extras.getInt("badgenumber"));
        return new Bundle();
    }

    /** The badge shown on the icon of the package's activity, null when none was set. */
    public Integer badge(String pkg, String cls) {
        return mBadges.get(pkg + "/" + cls);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
