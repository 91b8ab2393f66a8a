/*
 * Carries only appVersion; unlike the other requests it has no appId, version or access token.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class GetServiceCertRequest {

    private String appVersion;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
