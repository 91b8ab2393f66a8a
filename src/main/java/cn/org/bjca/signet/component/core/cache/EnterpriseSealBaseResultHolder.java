/*
 * Fills an EnterpriseSealBaseInfo from the session entries ENTERPRISE_NAME and
 * ENTERPRISE_SEAL_LIST, then copies the error code and message from SessionCache.buildResult.
 */
package cn.org.bjca.signet.component.core.cache;

import cn.org.bjca.signet.component.core.bean.params.EnterpriseSeal;
import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealBaseInfo;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import java.util.List;

/**
 * 由 SessionCache.resultMap 生成 EnterpriseSealBaseInfo，并结束本次会话
 */
public class EnterpriseSealBaseResultHolder {

    private static final EnterpriseSealBaseResultHolder instance = new EnterpriseSealBaseResultHolder();

    public static EnterpriseSealBaseResultHolder getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public EnterpriseSealBaseInfo getResult() {
        EnterpriseSealBaseInfo result = new EnterpriseSealBaseInfo();
        result.setEnterpriseName((String) SessionCache.resultMap.get("ENTERPRISE_NAME"));
        // This cast is unchecked: the element type is not verified here. A list holding other
        // objects only fails later, when an element is read as an EnterpriseSeal.
        result.setList((List<EnterpriseSeal>) SessionCache.resultMap.get("ENTERPRISE_SEAL_LIST"));
        SignetBaseResult base = SessionCache.buildResult();
        result.setErrCode(base.getErrCode());
        result.setErrMsg(base.getErrMsg());
        return result;
    }
}
