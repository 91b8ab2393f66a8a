/*
 * Adds a signDataGroupId, signAlgo, dataType and a list of SignDataInfos to the common answer;
 * signDataGroupId has the same form as the one UserSignInitRequest, UserSignInitDataFinishRequest
 * and LocalCertRequest take.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import java.util.List;

public class UserSignDocuInitResponse extends MsspResponseBase {

    private String signDataGroupId;
    private String signAlgo;
    private String dataType;
    /**
     * Returned by reference and possibly null; each entry has its own errCode apart from this
     * response's errCode.
     */
    private List<SignDataInfos> signDataInfos;

    public String getSignDataGroupId() {
        return signDataGroupId;
    }

    public void setSignDataGroupId(String signDataGroupId) {
        this.signDataGroupId = signDataGroupId;
    }

    public String getSignAlgo() {
        return signAlgo;
    }

    public void setSignAlgo(String signAlgo) {
        this.signAlgo = signAlgo;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public List<SignDataInfos> getSignDataInfos() {
        return signDataInfos;
    }

    public void setSignDataInfos(List<SignDataInfos> signDataInfos) {
        this.signDataInfos = signDataInfos;
    }
}
