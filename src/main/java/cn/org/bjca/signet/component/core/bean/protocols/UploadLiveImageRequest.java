/*
 * Sends an enveloped image with appId, version and msspID and no access token, so it is tied to
 * msspID alone. GetServiceCertResponse is the message here that carries a certificate string from
 * the service.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

/**
 * 活体检测结果，liveImage 为用服务证书做的 PKCS#7 数字信封（Base64）
 */
public class UploadLiveImageRequest {

    private String appId;
    private String version;
    private String msspID;
    private String liveImage;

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

    public String getLiveImage() {
        return liveImage;
    }

    public void setLiveImage(String liveImage) {
        this.liveImage = liveImage;
    }
}
