// Stand-in for Xiaomi Push (com.xiaomi.mipush.sdk): the push cloud cannot be reached here; the reg id follows from the app id and key and the device.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class MiPushClient {
    private static String sRegId;

    /** Registers the app with its Xiaomi app id and key; without them registration fails and no reg id is kept. */
    public static void registerPush(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            sRegId = null;
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The reg id is kept at once here; Xiaomi Push sends it later, through the app's receiver.
        sRegId = UUID.nameUUIDFromBytes((appId + appKey + androidId).getBytes()).toString();
    }

    public static String getRegId(Context context) {
        return sRegId;
    }

    public static void unregisterPush(Context context) {
        sRegId = null;
    }
}
