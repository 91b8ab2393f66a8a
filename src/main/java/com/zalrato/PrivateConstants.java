/*
 * Holds push vendor parameters as mutable static fields, which TUIOfflinePushManager reads when it
 * registers, unregisters or sets a badge. Fields never written stay 0 or null, and a 0 business ID
 * is then what gets passed to the IM.
 */
package com.zalrato;

/**
 * 厂商离线推送参数（由 JS 的 TimPush.call("init", options) 写入）
 */
public class PrivateConstants {
    public static long huaweiPushBussinessId, huaweiPushBussinessIdAbroad;
    /**
     * Used by updateBadge as the launcher class for both Huawei and Honor devices.
     */
    public static String huaweiBadgeClassName;

    public static long xiaomiPushBussinessId, xiaomiPushBussinessIdAbroad;
    public static String xiaomiPushAppId, xiaomiPushAppKey;

    public static long meizuPushBussinessId, meizuPushBussinessIdAbroad;
    public static String meizuPushAppId, meizuPushAppKey;

    public static long vivoPushBussinessId, vivoPushBussinessIdAbroad;

    public static long fcmPushBussinessId, fcmPushBussinessIdAbroad;

    public static long oppoPushBussinessId, oppoPushBussinessIdAbroad;
    public static String oppoPushAppKey, oppoPushAppSecret;

    public static long honorPushBussinessId, honorPushBussinessIdAbroad;
}
