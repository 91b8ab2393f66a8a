/*
 * Carries only an access token and version, the same fields as AccessTokenRequest; its answer,
 * EnterPriseSealResponse, lists the seals.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class EnterPriseSealRequest {

    private String accessToken;
    private String version;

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
}
