/*
 * Takes the ENTERPRISE_SEAL_TOTAL session entry as one EnterpriseResultInfo object. It wraps that
 * object in an EnterpriseSealTotalInfo with the code and message from SessionCache.buildResult.
 */
package cn.org.bjca.signet.component.core.cache;

import cn.org.bjca.signet.component.core.bean.params.EnterpriseResultInfo;
import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealTotalInfo;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

/**
 * 由 SessionCache.resultMap 生成 EnterpriseSealTotalInfo，并结束本次会话
 */
public class EnterpriseSealTotalResultHolder {

    private static final EnterpriseSealTotalResultHolder instance = new EnterpriseSealTotalResultHolder();

    public static EnterpriseSealTotalResultHolder getInstance() {
        return instance;
    }

    public EnterpriseSealTotalInfo getResult() {
        EnterpriseSealTotalInfo result = new EnterpriseSealTotalInfo();
        // The object is passed on by reference and not copied, so later changes to it show in this
        // result. A stored value of another type throws ClassCastException.
        result.setEnterPriseResultInfo((EnterpriseResultInfo) SessionCache.resultMap.get("ENTERPRISE_SEAL_TOTAL"));
        SignetBaseResult base = SessionCache.buildResult();
        result.setErrCode(base.getErrCode());
        result.setErrMsg(base.getErrMsg());
        return result;
    }
}
