// Stand-in for Honor Push (com.hihonor.push.sdk): the push cloud cannot be reached here; the token follows from the app and the device.
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
