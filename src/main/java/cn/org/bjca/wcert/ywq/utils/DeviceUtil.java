/*
 * Produces a stable device id. On first use it hashes Build fields, ANDROID_ID and the process
 * name with MD5 and stores the result in a private SharedPreferences file. Later calls return the
 * stored value, so it stays fixed until the app data is cleared.
 */
package cn.org.bjca.wcert.ywq.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 设备标识：设备信息与ANDROID_ID的MD5，首次计算后保存，之后保持不变。
 */
public class DeviceUtil {

    private static final String DEVICE_FILE = "ywxDeviceIdFile";
    private static final String DEVICE_KEY = "deviceId";

    public static String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DEVICE_FILE, Context.MODE_PRIVATE);
        String deviceId = sp.getString(DEVICE_KEY, "");
        // Both a missing value and an empty stored value trigger recomputation, because the
        // default read is an empty string.
        if (TextUtils.isEmpty(deviceId)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The fields are joined with no separator. A null ANDROID_ID is appended as the text
            // "null", so hashing still proceeds.
            deviceId = getMd5Value(Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL
                    + Build.PRODUCT + androidId + context.getApplicationInfo().processName);
            // commit writes synchronously, so the value is on disk before the method returns.
            sp.edit().putString(DEVICE_KEY, deviceId).commit();
        }
        return deviceId;
    }

    private static String getMd5Value(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // getBytes uses the platform default charset, which affects the hash only if the input
            // contains non-ASCII characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
                // Masking with 0xff and formatting as %02x gives exactly two lowercase hex digits
                // per byte. For example, byte -1 becomes "ff", so the digest is 32 characters
                // long.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
