/*
 * Carries only an access token, with no version field, unlike most other requests here.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class GetKeyStateRequest {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
