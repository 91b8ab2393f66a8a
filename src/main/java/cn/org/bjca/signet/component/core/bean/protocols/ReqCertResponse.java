/*
 * Adds cert and random strings to the common answer; random stays null when the answer omits it,
 * so a caller checks for that before decoding.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

/**
 * cert 为 Base64 证书；RSA 时 random 为客户端指数分量 d1（Base64）
 */
public class ReqCertResponse extends MsspResponseBase {

    private String cert;
    private String random;

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }
}
