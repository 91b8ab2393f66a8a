/*
 * Identifies one document by docuID under an access token and version; UserSignDocuInitRequest
 * carries the same docuID and token together with a signImage.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class DocuInfoRequest {

    private String accessToken;
    private String version;
    private String docuID;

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

    public String getDocuID() {
        return docuID;
    }

    public void setDocuID(String docuID) {
        this.docuID = docuID;
    }
}
