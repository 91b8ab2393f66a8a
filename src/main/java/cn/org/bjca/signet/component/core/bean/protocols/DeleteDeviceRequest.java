/*
 * Names one device by deviceID under an access token and version; the id is a plain string, and
 * nothing here checks it against the entries of DeviceListResponse, so a null or stale id passes
 * through unchanged.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class DeleteDeviceRequest {

    private String deviceID;
    private String accessToken;
    private String version;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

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
