/*
 * Two states; SignModel.alterFingerSignState treats anything but ON as switching off.
 */
package cn.org.bjca.sdk.core.bean;

/**
 * 指纹签名状态
 */
public enum FingerSignState {
    ON, OFF
}
