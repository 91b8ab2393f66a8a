/*
 * Builds the device and client values for request headers when constructed. The push client id and
 * version are captured once, and the device values are read from Build on every get.
 */
package cn.org.bjca.wcert.ywq.extend;

import android.os.Build;

import cn.org.bjca.wcert.ywq.MainApplication;
import cn.org.bjca.wcert.ywq.utils.CommUtils;

import com.igexin.sdk.PushManager;

/**
 * 请求头信息（均不为null）
 */
public class HeadBean {

    private final String clientId;
    private final String clientVersion;

    public HeadBean() {
        MainApplication app = MainApplication.getContext();
        String pushId = PushManager.getInstance().getClientid(app);
        // The push SDK can return null before it has registered, so null is replaced by an empty
        // string.
        clientId = pushId == null ? "" : pushId;
        // CommUtils throws IllegalStateException if the app's own package info cannot be found.
        clientVersion = CommUtils.getAppVersionName(app);
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    /**
     * Fixed value for this client type. It is not configurable.
     */
    public String getClientType() {
        return "0";
    }

    public String getDeviceType() {
        return "android";
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }

    public String getPhoneBrand() {
        return Build.BRAND;
    }

    public String getPhoneVersion() {
        return Build.VERSION.RELEASE;
    }
}
