/*
 * Builds a UserStateResult from the session's USER_STATE_CODE entry. It starts from the code and
 * message of SessionCache.buildResult, then overrides both when the state is present and is not
 * "0".
 */
package cn.org.bjca.signet.component.core.cache;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.bean.results.UserStateResult;
import cn.org.bjca.signet.component.core.config.SignetConfig;

/**
 * 密钥状态结果：USER_STATE_CODE 为 "0" 时为成功，为服务端错误码时按 SignetConfig.replacementCodes 转换
 */
public class CheckStateResultHolder {

    private static final CheckStateResultHolder instance = new CheckStateResultHolder();

    public static CheckStateResultHolder getInstance() {
        return instance;
    }

    public UserStateResult getResult() {
        Object state = SessionCache.resultMap.get("USER_STATE_CODE");
        SignetBaseResult base = SessionCache.buildResult();
        UserStateResult result = new UserStateResult();
        result.setErrCode(base.getErrCode());
        result.setErrMsg(base.getErrMsg());
        // Only the String "0" counts as success. An Integer 0 fails equals and becomes errCode "0"
        // through String.valueOf. A missing state keeps the base code and message.
        if (state != null && !"0".equals(state)) {
            String code = String.valueOf(state);
            // The code is looked up in replacementCodes; when no mapping exists, the raw code is
            // used.
            result.setErrCode(SignetConfig.replacementCodes.containsKey(code) ? SignetConfig.replacementCodes.get(code) : code);
            result.setErrMsg("0x14300001".equals(code) ? "本地无证书" : "异常:" + code);
        }
        return result;
    }
}
