/*
 * Copies the LIVECHECK_BEST_FACE_IMAGE session entry into a LiveCheckResult as a String, then sets
 * the code and message from SessionCache.buildResult. The image is not decoded or checked, and it
 * is null when the entry is absent.
 */
package cn.org.bjca.signet.component.core.cache;

import cn.org.bjca.signet.component.core.bean.results.LiveCheckResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

/**
 * 由 SessionCache.resultMap 生成 LiveCheckResult，并结束本次会话
 */
public class LiveCheckResultHolder {

    private static final LiveCheckResultHolder instance = new LiveCheckResultHolder();

    public static LiveCheckResultHolder getInstance() {
        return instance;
    }

    public LiveCheckResult getResult() {
        LiveCheckResult result = new LiveCheckResult();
        result.setLiveCheckImg((String) SessionCache.resultMap.get("LIVECHECK_BEST_FACE_IMAGE"));
        SignetBaseResult base = SessionCache.buildResult();
        result.setErrCode(base.getErrCode());
        result.setErrMsg(base.getErrMsg());
        return result;
    }
}
