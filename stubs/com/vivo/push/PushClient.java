// Stand-in for vivo Push (com.vivo.push): the push cloud cannot be reached here; the reg id follows from the app and the device.
package com.vivo.push;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class PushClient {
    private static PushClient sInstance;
    private final Context mContext;
    private boolean mInitialized;
    private String mRegId;

    private PushClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushClient(context);
        }
        return sInstance;
    }

    public void initialize() {
        mInitialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!mInitialized) {
            listener.onStateChanged(1);
            return;
        }
        // The reg id is set at once from local data; vivo Push gives it only after its server
        // replies.
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        mRegId = UUID.nameUUIDFromBytes(("vivo" + mContext.getPackageName() + androidId).getBytes()).toString().replace("-", "");
        listener.onStateChanged(0);
    }

    public void turnOffPush(IPushActionListener listener) {
        mRegId = null;
        listener.onStateChanged(0);
    }

    public String getRegId() {
        return mRegId;
    }
}
