/*
 * Sends a SignDataInfos list under a signDataGroupId and access token, the same id and list pair
 * that UserSignDocuInitResponse holds. Each entry can carry a signature, and the answer,
 * UserSignInitDataFinishResponse, returns a list of the same type.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import java.util.List;

public class UserSignInitDataFinishRequest {

    private String version;
    private String accessToken;
    private String signDataGroupId;
    /**
     * Stored by reference, not copied.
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

    public String getSignDataGroupId() {
        return signDataGroupId;
    }

    public void setSignDataGroupId(String signDataGroupId) {
        this.signDataGroupId = signDataGroupId;
    }

    public List<SignDataInfos> getSignDataInfos() {
        return signDataInfos;
    }

    public void setSignDataInfos(List<SignDataInfos> signDataInfos) {
        this.signDataInfos = signDataInfos;
    }
}
