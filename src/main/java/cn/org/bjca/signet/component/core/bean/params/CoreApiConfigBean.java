/*
 * Carries two configuration values as strings; useSelfSignCert is text rather than a boolean, so
 * callers compare its content, and both fields stay null when the source omits them.
 */
package cn.org.bjca.signet.component.core.bean.params;

/**
 * assets/signet_config.json
 */
public class CoreApiConfigBean {

    private String qrCodeServUrl;
    private String useSelfSignCert;

    public String getQrCodeServUrl() {
        return qrCodeServUrl;
    }

    public void setQrCodeServUrl(String qrCodeServUrl) {
        this.qrCodeServUrl = qrCodeServUrl;
    }

    public String getUseSelfSignCert() {
        return useSelfSignCert;
    }

    public void setUseSelfSignCert(String useSelfSignCert) {
        this.useSelfSignCert = useSelfSignCert;
    }
}
