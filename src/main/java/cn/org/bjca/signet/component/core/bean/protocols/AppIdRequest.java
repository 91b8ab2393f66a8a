/*
 * Carries only appId and version as strings, both null until set, with no access token involved.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class AppIdRequest {

    private String appId;
    private String version;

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
}
