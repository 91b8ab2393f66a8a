/*
 * Copies the USER_MSSPID session entry into a RegisterResult and adds the code and message from
 * SessionCache.buildResult. FindBackUserResultHolder reads the same key, so both return whatever
 * value is in the map at call time.
 */
package cn.org.bjca.signet.component.core.cache;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

/**
 * 由 SessionCache.resultMap 生成 RegisterResult，并结束本次会话
 */
public class RegisterResultHolder {

    private static final RegisterResultHolder instance = new RegisterResultHolder();

    public static RegisterResultHolder getInstance() {
        return instance;
    }

    public RegisterResult getResult() {
        RegisterResult result = new RegisterResult();
        result.setMsspID((String) SessionCache.resultMap.get("USER_MSSPID"));
        SignetBaseResult base = SessionCache.buildResult();
        result.setErrCode(base.getErrCode());
        result.setErrMsg(base.getErrMsg());
        return result;
    }
}
