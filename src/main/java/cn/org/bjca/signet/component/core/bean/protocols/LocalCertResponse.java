/*
 * Returns one certificate string per algorithm to match the two keys sent in LocalCertRequest;
 * either stays null when the answer omits it.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class LocalCertResponse extends MsspResponseBase {

    private String rsaCert;
    private String sm2Cert;

    public String getRsaCert() {
        return rsaCert;
    }

    public void setRsaCert(String rsaCert) {
        this.rsaCert = rsaCert;
    }

    public String getSm2Cert() {
        return sm2Cert;
    }

    public void setSm2Cert(String sm2Cert) {
        this.sm2Cert = sm2Cert;
    }
}
