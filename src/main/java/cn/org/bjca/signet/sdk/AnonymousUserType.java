/*
 * Two constants; ordinal 0 is PERSONAL and 1 is ENTERPRISE, so reordering them changes the
 * ordinals.
 */
package cn.org.bjca.signet.sdk;

/**
 * The kind of user an anonymous registration is for.
 */
public enum AnonymousUserType {
    PERSONAL, ENTERPRISE
}
