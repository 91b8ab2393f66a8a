/*
 * Identifies one seal image by imageID under an access token and version; the imageID has the same
 * form as the field in each EnterpriseSeal entry, and the image returns in
 * EnterPriseSealImageResponse.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class EnterPriseSealImageRequest {

    private String accessToken;
    private String version;
    private String imageID;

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

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }
}
