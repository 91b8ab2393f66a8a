// Stand-in for the Getui push SDK (com.igexin.sdk): the push cloud cannot be reached here; it delivers what a test or the start sends through it.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final String mTaskId, mMessageId, mPkgName, mClientId;
    private final byte[] mPayload;

    public GTTransmitMessage(String taskId, String messageId, byte[] payload, String pkgName, String clientId) {
        mTaskId = taskId;
        mMessageId = messageId;
        mPayload = payload;
        mPkgName = pkgName;
        mClientId = clientId;
    }

    public String getAppid() {
        return mPkgName;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public byte[] getPayload() {
        return mPayload;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public String getClientId() {
        return mClientId;
    }
}
