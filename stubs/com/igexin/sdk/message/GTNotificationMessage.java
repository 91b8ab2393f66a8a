// Stand-in for the Getui push SDK (com.igexin.sdk): the push cloud cannot be reached here; it delivers what a test or the start sends through it.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private final String mTaskId, mMessageId, mContent;

    public GTNotificationMessage(String taskId, String messageId, String content) {
        mTaskId = taskId;
        mMessageId = messageId;
        mContent = content;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public String getContent() {
        return mContent;
    }
}
