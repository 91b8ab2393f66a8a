/*
 * Builds a LoginResult from the session entries USER_CERT and SIGN_DATA_LIST, then adds the code
 * and message from SessionCache.buildResult.
 */
package cn.org.bjca.signet.component.core.cache;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import java.util.List;

/**
 * 由 SessionCache.resultMap 生成 LoginResult，并结束本次会话
 */
public class LoginResultHolder {

    private static final LoginResultHolder instance = new LoginResultHolder();

    public static LoginResultHolder getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public LoginResult getResult() {
        LoginResult result = new LoginResult();
        result.setCert((String) SessionCache.resultMap.get("USER_CERT"));
        // This cast of the stored list is unchecked. SignDataCache and SignDataPinCache read the
        // same key the same way, so whatever list one flow stores, all three return it.
        result.setSignDataInfos((List<SignDataInfos>) SessionCache.resultMap.get("SIGN_DATA_LIST"));
        SignetBaseResult base = SessionCache.buildResult();
        result.setErrCode(base.getErrCode());
        result.setErrMsg(base.getErrMsg());
        return result;
    }
}
