/*
 * Two fingerprint setting constants, compared by identity like all enum values.
 */
package cn.org.bjca.signet.component.core.enums;

public enum SetFingerOperType {
    ENABLE_FINGER, DISABLE_FINGER
}
