/*
 * Sends appId, deviceInfo and msspID with no version field; its answer, UserAutoLoginResponse,
 * carries the accessToken that the token-based requests here take.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class UserAutoLoginRequest {

    private String appId;
    private String deviceInfo;
    private String msspID;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getMsspID() {
        return msspID;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }
}
