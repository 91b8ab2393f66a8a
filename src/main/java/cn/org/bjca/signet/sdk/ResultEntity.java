/*
 * Holds one SDK job's outcome in a single serializable object that the forwarders fill and then
 * pass to the caller's SignetCallBack. status carries the normalized error code and msg carries
 * the text. Each job sets only its own fields, and every other field stays null. Because the
 * object travels as a Serializable intent extra, every non-null field value must itself be
 * serializable, including the list and map contents.
 */
package cn.org.bjca.signet.sdk;

import cn.org.bjca.signet.component.core.bean.params.EnterpriseResultInfo;
import cn.org.bjca.signet.component.core.bean.params.EnterpriseSeal;
import cn.org.bjca.signet.component.core.enums.CertType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A result of the SDK: handed to the caller's SignetCallBack by SignetSDKInstance, and broadcast by
 * SignetSDKInstance2 (action "cn.org.bjca.signet", extra "resultEntity") with callBackType naming the job.
 * Each job fills only its own fields.
 */
public class ResultEntity implements Serializable {

    /**
     * Error code after normalization by the forwarders, for example "E0003" or "E0001" from
     * SignDocuForwarder, or "E0005" from SetHandWritingForwarder. Any other code passes through
     * unchanged from SignetSDKInstance.revertResult.
     */
    private String status;
    private String msg;
    /**
     * Echoes the MSSP id that SignDocuForwarder was given. The id is not read from the SDK's
     * result.
     */
    private String msspID;
    /**
     * Names the job that produced this result, so a broadcast receiver can tell results apart when
     * they all share one action.
     */
    private String callBackType;
    /**
     * Result-level signing certificate. SignDocuForwarder also copies it into every
     * SignDataReturnInfo entry.
     */
    private String cert;
    /**
     * One entry per signed item. It stays null, not empty, when the SDK returns no items.
     */
    private List<SignDataReturnInfo> signDatas;
    /**
     * Signature of the single item, set only when exactly one item was signed. With two or more
     * items it stays null.
     */
    private String signData;
    private String signId;
    private String pin;
    /**
     * For the handwriting job this carries the signature image source, not a verification code.
     */
    private String imgCode;
    private List<EnterpriseSeal> enterpriseSeal;
    private String enterpriseName;
    private String enterpriseImage;
    private EnterpriseResultInfo enterPriseResultInfo;
    private String userIdCardNumber;
    private String userName;
    private String userPhoneNumber;
    /**
     * Offline signature value, set under this spelling. It travels together with signCert and
     * text.
     */
    private String signatrue;
    private String signCert;
    private String text;
    private HashMap<String, String> infoMap;
    private HashMap<String, String> userListMap;
    private HashMap<CertType, String> userCertMap;
    private String deviceId;
    private String signImageSrc;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsspID() {
        return msspID;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }

    public String getCallBackType() {
        return callBackType;
    }

    public void setCallBackType(String callBackType) {
        this.callBackType = callBackType;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public void setSignDatas(List<SignDataReturnInfo> signDatas) {
        this.signDatas = signDatas;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public void setSignId(String signId) {
        this.signId = signId;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setImgCode(String imgCode) {
        this.imgCode = imgCode;
    }

    public void setEnterpriseSeal(List<EnterpriseSeal> enterpriseSeal) {
        this.enterpriseSeal = enterpriseSeal;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public void setEnterpriseImage(String enterpriseImage) {
        this.enterpriseImage = enterpriseImage;
    }

    public void setEnterPriseResultInfo(EnterpriseResultInfo enterPriseResultInfo) {
        this.enterPriseResultInfo = enterPriseResultInfo;
    }

    public void setUserIdCardNumber(String userIdCardNumber) {
        this.userIdCardNumber = userIdCardNumber;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    public void setSignatrue(String signatrue) {
        this.signatrue = signatrue;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setInfoMap(HashMap<String, String> infoMap) {
        this.infoMap = infoMap;
    }

    public void setUserListMap(HashMap<String, String> userListMap) {
        this.userListMap = userListMap;
    }

    public void setUserCertMap(HashMap<CertType, String> userCertMap) {
        this.userCertMap = userCertMap;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSignImageSrc(String signImageSrc) {
        this.signImageSrc = signImageSrc;
    }
}
