package cn.org.bjca.wcert.ywq.listener;

/**
 * Callback for User Fingerprint Operations.
 */

public interface FingerprintCallback {

    void signByPin();

    void success();

    void failure(int errorCode, String failureReason);

    void cancel();
}
