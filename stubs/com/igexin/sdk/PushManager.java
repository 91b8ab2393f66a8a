// Stand-in for the Getui push SDK (com.igexin.sdk): the push cloud cannot be reached here; it delivers what a test or the start sends through it.
package com.igexin.sdk;

import android.content.Context;
import android.provider.Settings;

import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private String mClientId;
    private Class<? extends GTIntentService> mIntentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Registers the device: its client id follows from the package and the device's ANDROID_ID. */
    public void initialize(Context context, Class<? extends PushService> service) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        mClientId = UUID.nameUUIDFromBytes((context.getPackageName() + androidId).getBytes())
                .toString().replace("-", "");
        GTIntentService receiver = receiver(context);
        if (receiver != null) {
            receiver.onReceiveClientId(context, mClientId);
        }
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        mIntentService = service;
        if (mClientId != null) {
            receiver(context).onReceiveClientId(context, mClientId);
        }
    }

    public String getClientid(Context context) {
        return mClientId;
    }

    /** Delivers a transmitted message (what the push cloud would send) to the registered service. */
    public void deliver(Context context, String taskId, String messageId, byte[] payload) {
        receiver(context).onReceiveMessageData(context, new GTTransmitMessage(taskId, messageId,
                payload, context.getPackageName(), mClientId));
    }

    /** The user taps a notification of the given task and message. */
    public void clickNotification(Context context, String taskId, String messageId, String content) {
        receiver(context).onNotificationMessageClicked(context,
                new GTNotificationMessage(taskId, messageId, content));
    }

    private GTIntentService receiver(Context context) {
        if (mIntentService == null) {
            return null;
        }
        try {
            // Each call builds a fresh instance without Android, so onCreate never runs and no
            // base context is attached; Getui has Android start the registered service.
            return mIntentService.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
