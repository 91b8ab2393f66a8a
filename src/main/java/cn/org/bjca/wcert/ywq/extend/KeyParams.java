/*
 * Collects string key names as constants so every caller uses the same spelling for each key, such
 * as user, device, certificate and push identifiers.
 */
package cn.org.bjca.wcert.ywq.extend;

public class KeyParams {
    public static final String MSG = "msg";
    public static final String UNIQUE_ID = "uniqueId";
    //用户手机
    public static final String PHONE_NUM = "phoneNum";
    //用户ID
    public static final String USER_ID = "userId";
    //设备唯一识别号
    public static final String DEVICE_ID = "deviceId";
    //手机型号
    public static final String DEVICE_TYPE = "deviceType";
    //用户证书
    public static final String CERT = "cert";
    //用户签章图片
    public static final String STAMP_PIC = "stampPic";
    //用户openId
    public static final String OPEN_ID = "openId";
    public static final String CHANNEL_ID = "channelId";
    //个推推送clientId
    public static final String CLIENT_ID = "clientId";
    public static final String SIGN_TYPE = "signType";
    public static final String SIGN_AUTO_SIZE = "size";
    public static final String PACKAGE = "package";
    /**
     * The key string differs from the constant's name, so use the constant rather than retyping
     * the key.
     */
    public static final String APP_ID = "msspAppId";

}
