// Stand-in for Honor Push (com.hihonor.push.sdk): the push cloud cannot be reached here; the token follows from the app and the device.
package com.hihonor.push.sdk;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private Context mContext;
    private String mToken;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean autoInitEnabled) {
        mContext = context.getApplicationContext();
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (mContext == null) {
            callback.onFailure(8002001, "not initialized");
            return;
        }
        // The token is made locally as a name-based UUID of package and ANDROID_ID, unlike Honor
        // Push, whose token comes from its push service.
        if (mToken == null) {
            String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            mToken = UUID.nameUUIDFromBytes(("honor" + mContext.getPackageName() + androidId).getBytes()).toString();
        }
        callback.onSuccess(mToken);
    }

    public void deletePushToken(HonorPushCallback<Void> callback) {
        mToken = null;
        callback.onSuccess(null);
    }
}
