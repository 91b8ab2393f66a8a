/*
 * Copies the USER_SIGN_IMAGE session entry into a SignImageResult and adds the code and message
 * from SessionCache.buildResult. The image string passes through unchanged and is null when the
 * entry is missing.
 */
package cn.org.bjca.signet.component.core.cache;

import cn.org.bjca.signet.component.core.bean.results.SignImageResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

/**
 * 由 SessionCache.resultMap 生成 SignImageResult，并结束本次会话
 */
public class SignImageCache {

    private static final SignImageCache instance = new SignImageCache();

    public static SignImageCache getInstance() {
        return instance;
    }

    public SignImageResult getResult() {
        SignImageResult result = new SignImageResult();
        result.setSignImageSrc((String) SessionCache.resultMap.get("USER_SIGN_IMAGE"));
        SignetBaseResult base = SessionCache.buildResult();
        result.setErrCode(base.getErrCode());
        result.setErrMsg(base.getErrMsg());
        return result;
    }
}
