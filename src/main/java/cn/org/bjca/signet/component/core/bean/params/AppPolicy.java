/*
 * A plain data holder filled from the stored policy JSON by JsonSerializer. SignetWebReqAdapter
 * reads only certPolicys, walking it once to decide whether a PIN is needed and again to request
 * certificates.
 */
package cn.org.bjca.signet.component.core.bean.params;

import java.util.List;

/**
 * 应用策略（m2/getapppolicy），保存在 APP_POLICY+APP_ID
 */
public class AppPolicy {

    private List<CertPolicy> certPolicys;
    private String liveCheckAction;
    /**
     * Exposed through the boolean-style getter isMobileLiveCheck.
     */
    private boolean mobileLiveCheck;

    public List<CertPolicy> getCertPolicys() {
        return certPolicys;
    }

    public void setCertPolicys(List<CertPolicy> certPolicys) {
        this.certPolicys = certPolicys;
    }

    public String getLiveCheckAction() {
        return liveCheckAction;
    }

    public void setLiveCheckAction(String liveCheckAction) {
        this.liveCheckAction = liveCheckAction;
    }

    public boolean isMobileLiveCheck() {
        return mobileLiveCheck;
    }

    public void setMobileLiveCheck(boolean mobileLiveCheck) {
        this.mobileLiveCheck = mobileLiveCheck;
    }
}
