/*
 * Result holding a certificate, a SignDataInfos list, a sign job id and a nested
 * OfflineSignResult, with the inherited error fields. SignDataCache fills all of them from the
 * session result map.
 */
package cn.org.bjca.signet.component.core.bean.results;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import java.util.List;

public class SignDataResult extends SignetBaseResult {

    private String cert;
    private List<SignDataInfos> signDataInfos;
    private String signDataJobId;
    /**
     * SignDataCache always sets a non-null object here, even when both offline session entries are
     * absent. In that case the object's two strings are null.
     */
    private OfflineSignResult offlineSignResult;

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public List<SignDataInfos> getSignDataInfos() {
        return signDataInfos;
    }

    public void setSignDataInfos(List<SignDataInfos> signDataInfos) {
        this.signDataInfos = signDataInfos;
    }

    public String getSignDataJobId() {
        return signDataJobId;
    }

    public void setSignDataJobId(String signDataJobId) {
        this.signDataJobId = signDataJobId;
    }

    public OfflineSignResult getOfflineSignResult() {
        return offlineSignResult;
    }

    public void setOfflineSignResult(OfflineSignResult offlineSignResult) {
        this.offlineSignResult = offlineSignResult;
    }
}
