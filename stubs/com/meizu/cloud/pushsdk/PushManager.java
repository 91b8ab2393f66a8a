// Stand-in for Meizu Push (com.meizu.cloud.pushsdk): the push cloud cannot be reached here; the push id follows from the app id and key and the device.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * register sets the id at once; Meizu Push hands it over later, to the app's push receiver.
 */
public class PushManager {
    private static String sPushId;

    public static void register(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            sPushId = null;
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sPushId = UUID.nameUUIDFromBytes((appId + appKey + androidId).getBytes()).toString().replace("-", "");
    }

    public static String getPushId(Context context) {
        return sPushId;
    }

    public static void unRegister(Context context, String appId, String appKey) {
        sPushId = null;
    }
}
