/*
 * Adds msspID, userState, userName and mobile to the common answer. msspID has the same name as
 * the field carried by UserActiveRequest, UploadLiveImageRequest, UserAutoLoginRequest and
 * ReportBugRequest; userState is a string, so callers compare it as text.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class PrecheckResponse extends MsspResponseBase {

    private String msspID;
    private String userState;
    private String userName;
    private String mobile;

    public String getMsspID() {
        return msspID;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }

    public String getUserState() {
        return userState;
    }

    public void setUserState(String userState) {
        this.userState = userState;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
