/*
 * One bean serves several registration calls, each setting only the fields it needs and leaving
 * the rest null. Since unset fields are not sent, a null field is left out of the request, while
 * an empty string is still sent, so setting "" is not the same as leaving a field unset.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

/**
 * 注册前检查（m2/precheck、m2/regwithuseraccount、m2/regwithauthcode），未设置的字段不发送
 */
public class PrecheckRequest {

    private String appId;
    private String version;
    /**
     * operType and data have the same names as the fields of ScanSignCodeBean, so scanned values
     * can be copied across as strings without conversion.
     */
    private String operType;
    private String data;
    private String deviceInfo;
    private String userName;
    private String cardNumber;
    private String cardType;
    private String enterOrg;
    private String authCode;
    /**
     * There is no msspID field here; msspID is returned in PrecheckResponse and is a field of
     * UserActiveRequest, UploadLiveImageRequest and UserAutoLoginRequest instead.
     */
    private String userId;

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

    public String getOperType() {
        return operType;
    }

    public void setOperType(String operType) {
        this.operType = operType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getEnterOrg() {
        return enterOrg;
    }

    public void setEnterOrg(String enterOrg) {
        this.enterOrg = enterOrg;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
