/*
 * Result holding a certificate string and a SignDataInfos list, plus the error fields.
 * LoginResultHolder fills them from the session entries USER_CERT and SIGN_DATA_LIST.
 */
package cn.org.bjca.signet.component.core.bean.results;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import java.util.List;

public class LoginResult extends SignetBaseResult {

    private String cert;
    private List<SignDataInfos> signDataInfos;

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
}
