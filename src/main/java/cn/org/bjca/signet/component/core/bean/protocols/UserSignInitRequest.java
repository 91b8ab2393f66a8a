/*
 * Carries a signDataGroupId under an access token and version, with no sign items; its answer
 * type, UserSignInitResponse, is extended by AddSignDataJobResponse and ChallengePinResponse, so
 * all three are read the same way.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class UserSignInitRequest {

    private String accessToken;
    private String version;
    private String signDataGroupId;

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

    public String getSignDataGroupId() {
        return signDataGroupId;
    }

    public void setSignDataGroupId(String signDataGroupId) {
        this.signDataGroupId = signDataGroupId;
    }
}
