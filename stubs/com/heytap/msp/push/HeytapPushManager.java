// Stand-in for OPPO Push (com.heytap.msp.push): the push cloud cannot be reached here; the register id follows from the app key and secret and the device.
package com.heytap.msp.push;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private static boolean sInitialized;
    private static String sRegisterId;
    private static ICallBackResultService sCallback;

    public static void init(Context context, boolean debug) {
        sInitialized = true;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        sCallback = callback;
        // Both callbacks run before register returns; OPPO Push answers asynchronously, after its
        // cloud replies.
        if (!sInitialized || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            sRegisterId = null;
            callback.onRegister(-2, null);
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sRegisterId = UUID.nameUUIDFromBytes((appKey + appSecret + androidId).getBytes()).toString();
        callback.onRegister(0, sRegisterId);
    }

    public static String getRegisterID() {
        return sRegisterId;
    }

    public static void unRegister() {
        sRegisterId = null;
        if (sCallback != null) {
            sCallback.onUnRegister(0);
        }
    }
}
