/*
 * Reads the USER_MSSPID session entry into a FindBackUserResult and adds the code and message from
 * SessionCache.buildResult. RegisterResultHolder reads the same key, so both return whichever
 * value is in the map when called.
 */
package cn.org.bjca.signet.component.core.cache;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

/**
 * 由 SessionCache.resultMap 生成 FindBackUserResult，并结束本次会话
 */
public class FindBackUserResultHolder {

    private static final FindBackUserResultHolder instance = new FindBackUserResultHolder();

    public static FindBackUserResultHolder getInstance() {
        return instance;
    }

    public FindBackUserResult getResult() {
        FindBackUserResult result = new FindBackUserResult();
        result.setMsspID((String) SessionCache.resultMap.get("USER_MSSPID"));
        SignetBaseResult base = SessionCache.buildResult();
        result.setErrCode(base.getErrCode());
        result.setErrMsg(base.getErrMsg());
        return result;
    }
}
