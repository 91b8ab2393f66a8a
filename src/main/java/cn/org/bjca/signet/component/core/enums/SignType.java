/*
 * Two sign type constants; name() returns exactly SIGN or AUTH.
 */
package cn.org.bjca.signet.component.core.enums;

public enum SignType {
    SIGN, AUTH
}
