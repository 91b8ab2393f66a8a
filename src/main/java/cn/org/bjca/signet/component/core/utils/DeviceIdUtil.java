/*
 * Returns a stable device id. The first call digests ANDROID_ID, or a random UUID when that is
 * empty, together with the package name, and stores the result as SIGNET_DEVICE_ID in AppConfig;
 * later calls return the stored value.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备标识：ANDROID_ID 与应用包名的摘要，取不到 ANDROID_ID 时用首次生成的随机值；结果保存后不再变化
 */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        String deviceId = AppConfig.getString(context, "SIGNET_DEVICE_ID");
        if (StringUtil.isEmpty(deviceId)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = StringUtil.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId;
            // Appending the package name gives different apps different ids even with the same
            // ANDROID_ID.
            deviceId = StringUtil.digest((seed + context.getPackageName()).getBytes());
            AppConfig.putString(context, "SIGNET_DEVICE_ID", deviceId);
        }
        return deviceId;
    }
}
