/*
 * Carries algoPolicy, signType and memo under an access token, like AddSignDataJobRequest but with
 * no sign items and no version field. Its answer, ChallengePinResponse, extends
 * UserSignInitResponse, so it is read the same way as the sign-init answer.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class ChallengePinRequest {

    private String algoPolicy;
    private String memo;
    private String signType;
    private String accessToken;

    public String getAlgoPolicy() {
        return algoPolicy;
    }

    public void setAlgoPolicy(String algoPolicy) {
        this.algoPolicy = algoPolicy;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
