/*
 * Pairs an accessToken with a version string; AddSignDataJobRequest, DocuInfoRequest and others
 * declare these two fields themselves instead of extending this class.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

/**
 * 只带 accessToken 的请求
 */
public class AccessTokenRequest {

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
