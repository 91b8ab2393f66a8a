/*
 * Sends a new signImage string under an access token and version; the same field name appears in
 * UserAutoLoginResponse, DocuInfoResponse and UserSignDocuInitRequest, all plain strings with no
 * format check here.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class UpdateSealRequest {

    private String accessToken;
    private String version;
    private String signImage;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSignImage() {
        return signImage;
    }

    public void setSignImage(String signImage) {
        this.signImage = signImage;
    }
}
