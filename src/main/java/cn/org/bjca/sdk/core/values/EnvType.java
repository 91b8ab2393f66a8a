/*
 * Lists the server environments; adding or reordering constants changes what saved ordinals mean.
 */
package cn.org.bjca.sdk.core.values;

/**
 * 服务器环境。The app keeps the ordinal in AsyncStorage's "url", in the order of its EnvUrl list.
 */
public enum EnvType {
    PUBLIC, TEST_DOMAIN, DEV_DOMAIN, INTEGRATE, TEST, DEV
}
