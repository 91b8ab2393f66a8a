// Stand-in for Firebase (com.google.firebase): Firebase Cloud Messaging cannot be reached here; the token follows from the app and the device.
package com.google.firebase.iid;

import android.content.Context;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String mToken;

    public static FirebaseInstanceId getInstance() {
        FirebaseApp.getInstance();
        return INSTANCE;
    }

    public String getToken() {
        if (mToken == null) {
            Context context = FirebaseApp.getInstance().getApplicationContext();
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            mToken = UUID.nameUUIDFromBytes(("fcm" + context.getPackageName() + androidId).getBytes()).toString();
        }
        return mToken;
    }

    public void deleteInstanceId() {
        // The next getToken derives the same value again, whereas Firebase would issue a new
        // token.
        mToken = null;
    }
}
