/*
 * Returns a plain SignetBaseResult with only the error code and message copied from
 * SessionCache.buildResult. It reads no other session entries, and getInstance hands out one
 * shared instance.
 */
package cn.org.bjca.signet.component.core.cache;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

/**
 * 由 SessionCache.resultMap 生成 SignetBaseResult，并结束本次会话
 */
public class DeleteDeviceResultHolder {

    private static final DeleteDeviceResultHolder instance = new DeleteDeviceResultHolder();

    public static DeleteDeviceResultHolder getInstance() {
        return instance;
    }

    public SignetBaseResult getResult() {
        SignetBaseResult result = new SignetBaseResult();
        SignetBaseResult base = SessionCache.buildResult();
        result.setErrCode(base.getErrCode());
        result.setErrMsg(base.getErrMsg());
        return result;
    }
}
