/*
 * Sends two locally made public keys, one RSA and one SM2, under an access token and tied to a
 * signDataGroupId. The matching LocalCertResponse returns rsaCert and sm2Cert, one certificate
 * string per algorithm, so each certificate pairs with the key of the same algorithm sent here.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

/**
 * 离线证书申请：两把本机生成的签名公钥（Base64 SubjectPublicKeyInfo）
 */
public class LocalCertRequest {

    private String accessToken;
    private String version;
    /**
     * Has the same form as the signDataGroupId carried by UserSignDocuInitResponse and
     * UserSignInitRequest.
     */
    private String signDataGroupId;
    private String rsaPublicKey;
    private String sm2PublicKey;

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

    public String getSignDataGroupId() {
        return signDataGroupId;
    }

    public void setSignDataGroupId(String signDataGroupId) {
        this.signDataGroupId = signDataGroupId;
    }

    public String getRsaPublicKey() {
        return rsaPublicKey;
    }

    public void setRsaPublicKey(String rsaPublicKey) {
        this.rsaPublicKey = rsaPublicKey;
    }

    public String getSm2PublicKey() {
        return sm2PublicKey;
    }

    public void setSm2PublicKey(String sm2PublicKey) {
        this.sm2PublicKey = sm2PublicKey;
    }
}
