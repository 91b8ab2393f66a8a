/*
 * Checks whether the system lets this app post notifications and opens the settings screen where
 * the user can turn them on, choosing that screen by API level.
 */
package cn.org.bjca.wcert.ywq.utils.permission;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 通知权限检查
 */
public class PermissionsChecker {

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.areNotificationsEnabled();
    }

    /**
     * 打开本应用的通知设置，不支持时打开应用详情
     */
    public static void startNotificationActivity(Activity activity) {
        Intent intent;
        // From API 26 a per-app notification settings screen exists and takes the package name as
        // an extra; older versions fall back to the app details page, addressed by a package: URI
        // instead.
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
        }
        // Started from the given Activity, so no new-task flag is needed.
        activity.startActivity(intent);
    }
}
