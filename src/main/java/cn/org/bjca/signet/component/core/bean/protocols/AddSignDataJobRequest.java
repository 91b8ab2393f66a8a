/*
 * Describes a batch of sign items under one access token: algoPolicy, dataType, signType and memo
 * apply to the whole batch, while each SignDataInfos entry carries its own data and signParame.
 * Its answer, AddSignDataJobResponse, extends UserSignInitResponse, so it is read the same way as
 * the sign-init answer.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import java.util.List;

public class AddSignDataJobRequest {

    private String version;
    private String accessToken;
    private String algoPolicy;
    private String dataType;
    private String signType;
    private String memo;
    /**
     * Stored by reference, so changing the list after setSignDataInfos changes what this request
     * holds; a null list and an empty list are both accepted here.
     */
    private List<SignDataInfos> signDataInfos;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAlgoPolicy() {
        return algoPolicy;
    }

    public void setAlgoPolicy(String algoPolicy) {
        this.algoPolicy = algoPolicy;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public List<SignDataInfos> getSignDataInfos() {
        return signDataInfos;
    }

    public void setSignDataInfos(List<SignDataInfos> signDataInfos) {
        this.signDataInfos = signDataInfos;
    }
}
