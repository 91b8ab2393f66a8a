/*
 * Requests a certificate under an access token, naming algoPolicy and signType and sending one
 * public component of the client's key share. The answer, ReqCertResponse, carries the certificate
 * and, for RSA, the client's exponent share, so the two messages together set up the client part
 * of a shared key.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

/**
 * 协同证书申请：SM2 时 publicPart 为客户端分量 d1 的 d1^-1·G（Base64，非压缩点）
 */
public class ReqCertRequest {

    private String accessToken;
    private String version;
    private String algoPolicy;
    private String signType;
    private String publicPart;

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

    public String getAlgoPolicy() {
        return algoPolicy;
    }

    public void setAlgoPolicy(String algoPolicy) {
        this.algoPolicy = algoPolicy;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getPublicPart() {
        return publicPart;
    }

    public void setPublicPart(String publicPart) {
        this.publicPart = publicPart;
    }
}
