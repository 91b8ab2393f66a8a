/*
 * Lists one result method per SDK job. The forwarders cast the caller's Context to this interface
 * and call the matching method, for example signDocuCallBack for document signing and
 * setHandWritingCallBack for the signature image.
 */
package cn.org.bjca.signet.sdk;

/**
 * Implemented by the caller's activity, the Context given to SignetSDKInstance: each job's result.
 */
public interface SignetCallBack {

    void signDataCallBack(ResultEntity result);

    void signDocuCallBack(ResultEntity result);

    void qrSignDataCallBack(ResultEntity result);

    /**
     * Receives the offline-signature subtype, which carries signatrue, signCert and text.
     */
    void offlineSignCallBack(OfflineSignResultEntity result);

    void loginCallBack(ResultEntity result);

    void qrLoginCallBack(ResultEntity result);

    void setFingerCallBack(ResultEntity result);

    /**
     * Receives status, msg and the image source in imgCode.
     */
    void setHandWritingCallBack(SignImgEntity result);

    void enterPriseSealCallBack(ResultEntity result);

    void enterPriseSealSingleCallBack(ResultEntity result);

    void enterPriseSealImageSingleCallBack(ResultEntity result);

    void getDocuInfoCallBack(DocInfoResultEntity result);

    void registerCallBack(ResultEntity result);

    void reqOfflineCertCallBack(ResultEntity result);

    void selfRegisterCallBack(ResultEntity result);

    /**
     * Receives the ID-card details of a self-registered user.
     */
    void selfRegInfoCallBack(UserEntity result);

    void findBackUserCallBack(ResultEntity result);
}
