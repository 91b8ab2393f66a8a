/*
 * Names one document by docuID under an access token and sends a signImage along. The answer,
 * UserSignDocuInitResponse, returns a signDataGroupId and SignDataInfos items, which
 * UserSignInitDataFinishRequest has fields for.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class UserSignDocuInitRequest {

    private String version;
    private String accessToken;
    private String docuID;
    private String signImage;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getDocuID() {
        return docuID;
    }

    public void setDocuID(String docuID) {
        this.docuID = docuID;
    }

    public String getSignImage() {
        return signImage;
    }

    public void setSignImage(String signImage) {
        this.signImage = signImage;
    }
}
