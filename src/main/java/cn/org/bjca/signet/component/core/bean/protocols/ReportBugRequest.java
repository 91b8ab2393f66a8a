/*
 * Sends an error report with appId, msspID and deviceInfo and no access token. Its errCode and
 * errMsg share names with MsspResponseBase's fields, but this class does not extend it, so a
 * response's two values are copied across one by one.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class ReportBugRequest {

    private String appId;
    private String msspID;
    private String deviceInfo;
    private String errCode;
    private String errMsg;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMsspID() {
        return msspID;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
