/*
 * Adds an AppPolicy object to the common errCode and errMsg answer; appPolicy stays null until
 * set.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

import cn.org.bjca.signet.component.core.bean.params.AppPolicy;

public class AppPolicyResponse extends MsspResponseBase {

    private AppPolicy appPolicy;

    public AppPolicy getAppPolicy() {
        return appPolicy;
    }

    public void setAppPolicy(AppPolicy appPolicy) {
        this.appPolicy = appPolicy;
    }
}
