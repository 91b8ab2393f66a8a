/*
 * Supplies a device identifier, preferring the value cached in LocalStore under "deviceId" and
 * otherwise computing one and caching it. The computed id is the MD5 hex of a fingerprint built
 * from Build field lengths, ANDROID_ID, the Wi-Fi MAC address and the process name. mDeviceId
 * mirrors the last value in memory. clearDeviceId empties only that copy, and the public
 * saveDeviceId writes it back to LocalStore if it is non-empty.
 */
package cn.org.bjca.sdk.core.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import cn.org.bjca.sdk.core.v3.manage.LocalStore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtil {
	private static String mDeviceId;

	private static final String DEVICE_FILE = "ywxDeviceIdFile";

	private static final String DEVICE_KEY = "deviceId";

	private static final String CPU_ABI_ARMEABI = "armeabi";

	private static final String CPU_ABI_ARMEABI_V7 = "armeabi-v7a";


	/**
	 * The cache is read on every call and overwrites mDeviceId. If computing fails, the empty
	 * result is stored and the next call computes again.
	 */
	public static String getDeviceId(Context context) {
		mDeviceId = getDeviceIdCache();
		if (TextUtils.isEmpty(mDeviceId)) {
			mDeviceId = getDeviceIdRealTime(context);
			saveDeviceId(mDeviceId);
		}
		return mDeviceId;
	}

	public static void clearDeviceId() {
		mDeviceId = null;
	}

	/**
	 * Yields 7 for "armeabi", and 11 for "armeabi-v7a" or any other ABI.
	 */
	private static int getCpuAbiLength() {
		String cpuAbi = Build.CPU_ABI;
		int length = cpuAbi.length();
		if (TextUtils.equals(cpuAbi, CPU_ABI_ARMEABI) || TextUtils.equals(cpuAbi, CPU_ABI_ARMEABI_V7)) {
			return length;
		}
		return 11;
	}

	public static String getDeviceIdRealTime(Context context) {
		String md5DeviceId = "";
		int cpuAbiLength = getCpuAbiLength();
		try {
			String tmDevice, androidId, wifiMac, processName;
			// Builds "35" plus one digit per field, the last digit of that field's length, giving
			// 15 characters; for example, a BRAND 12 characters long contributes 2.
			tmDevice = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + cpuAbiLength % 10 + Build.DEVICE.length() % 10
					+ Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10
					+ Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
					+ Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;
			// The "" prefix turns a null value into the text "null", so it still contributes.
			androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wifiMac = "" + wifi.getConnectionInfo().getMacAddress();
			processName = context.getApplicationInfo().processName;
			// Any exception while gathering, such as a missing WifiManager, leaves the id empty.
			md5DeviceId = getMd5Value(tmDevice + androidId + wifiMac + processName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5DeviceId;
	}

	private static String getDeviceIdCache() {
		String cacheDeviceId = LocalStore.getString(DEVICE_KEY);
		Log.w(DEVICE_KEY, "deviceId=" + cacheDeviceId);
		return cacheDeviceId;
	}

	private static void saveDeviceId(String deviceId) {
		LocalStore.put(DEVICE_KEY, deviceId);
	}

	public static void saveDeviceId() {
		if (!TextUtils.isEmpty(mDeviceId)) {
			LocalStore.put(DEVICE_KEY, mDeviceId);
		}
	}

	/**
	 * Each digest byte is shifted into 0 to 255 and padded to two hex digits, so a byte of -1
	 * gives "ff" and 10 gives "0a", for 32 characters in all.
	 */
	public static String getMd5Value(String sSecret) {
		try {
			MessageDigest bmd5 = MessageDigest.getInstance("MD5");
			bmd5.update(sSecret.getBytes());
			int i;
			StringBuffer buf = new StringBuffer();
			byte[] b = bmd5.digest();
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
