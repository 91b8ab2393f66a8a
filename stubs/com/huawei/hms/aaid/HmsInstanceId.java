// Stand-in for Huawei Push Kit (HMS Core, com.huawei.hms.aaid): the push cloud cannot be reached here; the token follows from the app and the device.
package com.huawei.hms.aaid;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class HmsInstanceId {
    private static String sToken;
    private final Context mContext;

    private HmsInstanceId(Context context) {
        mContext = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** Applies for the device's push token (kept until deleteToken). */
    public String getToken() {
        if (sToken == null) {
            String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            sToken = UUID.nameUUIDFromBytes(("HCM" + mContext.getPackageName() + androidId).getBytes()).toString();
        }
        return sToken;
    }

    public void deleteToken() {
        // The next getToken derives the same token again, whereas Huawei Push Kit issues a new
        // one.
        sToken = null;
    }
}
