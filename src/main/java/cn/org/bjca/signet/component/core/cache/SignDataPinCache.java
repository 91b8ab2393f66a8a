/*
 * Builds a SignDataPinResult from the session entries USER_CERT, SIGN_DATA_LIST and USER_PIN, then
 * adds the code and message from SessionCache.buildResult.
 */
package cn.org.bjca.signet.component.core.cache;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.SignDataPinResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import java.util.List;

/**
 * 由 SessionCache.resultMap 生成 SignDataPinResult，并结束本次会话
 */
public class SignDataPinCache {

    private static final SignDataPinCache instance = new SignDataPinCache();

    public static SignDataPinCache getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public SignDataPinResult getResult() {
        SignDataPinResult result = new SignDataPinResult();
        result.setCert((String) SessionCache.resultMap.get("USER_CERT"));
        // This list cast is unchecked, the same as in LoginResultHolder.
        result.setSignDataInfos((List<SignDataInfos>) SessionCache.resultMap.get("SIGN_DATA_LIST"));
        // Read like the other entries: a missing USER_PIN gives null, and a non-String value
        // throws ClassCastException.
        result.setPin((String) SessionCache.resultMap.get("USER_PIN"));
        SignetBaseResult base = SessionCache.buildResult();
        result.setErrCode(base.getErrCode());
        result.setErrMsg(base.getErrMsg());
        return result;
    }
}
