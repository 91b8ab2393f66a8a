/*
 * Carries msspID with an authCode and deviceInfo, plus appId and version, and no access token.
 * PrecheckRequest also has authCode and deviceInfo fields, and msspID has the same name as the one
 * PrecheckResponse returns; all fields are strings, null until set.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class UserActiveRequest {

    private String appId;
    private String version;
    private String msspID;
    private String authCode;
    private String deviceInfo;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMsspID() {
        return msspID;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
