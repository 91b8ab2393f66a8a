// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the IM cloud cannot be reached here; it keeps the state it is given.
package com.tencent.imsdk.v2;

/** Keeps the offline push config and whether the app is in the foreground (offline push off). */
public class V2TIMOfflinePushManager {
    private V2TIMOfflinePushConfig mConfig;
    private boolean mForeground;
    private int mUnreadCount;

    /**
     * This method reports success at once, as does every method below; the Tencent IM SDK answers
     * only after its server replies, and it may call onError.
     */
    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        mConfig = config;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public V2TIMOfflinePushConfig getOfflinePushConfig() {
        return mConfig;
    }

    public void doForeground(V2TIMCallback callback) {
        mForeground = true;
        callback.onSuccess();
    }

    public void doBackground(int unreadCount, V2TIMCallback callback) {
        mForeground = false;
        mUnreadCount = unreadCount;
        callback.onSuccess();
    }

    public boolean isForeground() {
        return mForeground;
    }
}
