/*
 * Copies the ENTERPRISE_SEAL_IMAGE session entry into an EnterpriseSealImg and adds the code and
 * message from SessionCache.buildResult. A missing entry leaves the image null, but the error
 * fields are still set.
 */
package cn.org.bjca.signet.component.core.cache;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealImg;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

/**
 * 由 SessionCache.resultMap 生成 EnterpriseSealImg，并结束本次会话
 */
public class EnterpriseSealImgResultHolder {

    private static final EnterpriseSealImgResultHolder instance = new EnterpriseSealImgResultHolder();

    public static EnterpriseSealImgResultHolder getInstance() {
        return instance;
    }

    public EnterpriseSealImg getResult() {
        EnterpriseSealImg result = new EnterpriseSealImg();
        result.setEnterpriseImage((String) SessionCache.resultMap.get("ENTERPRISE_SEAL_IMAGE"));
        SignetBaseResult base = SessionCache.buildResult();
        result.setErrCode(base.getErrCode());
        result.setErrMsg(base.getErrMsg());
        return result;
    }
}
