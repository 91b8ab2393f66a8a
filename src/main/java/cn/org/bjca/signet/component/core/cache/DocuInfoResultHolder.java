/*
 * Copies four session map entries into a DocuInfoResult, then adds the code and message from
 * SessionCache.buildResult. The location entry is keyed by the SessionCache.SEAL_LOCATION constant
 * rather than by a literal.
 */
package cn.org.bjca.signet.component.core.cache;

import cn.org.bjca.signet.component.core.bean.results.DocuInfoResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

/**
 * 由 SessionCache.resultMap 生成 DocuInfoResult，并结束本次会话
 */
public class DocuInfoResultHolder {

    private static final DocuInfoResultHolder instance = new DocuInfoResultHolder();

    public static DocuInfoResultHolder getInstance() {
        return instance;
    }

    public DocuInfoResult getResult() {
        DocuInfoResult result = new DocuInfoResult();
        // Each cast throws ClassCastException if the stored value is not a String. A missing key
        // just yields null.
        result.setDocuStatus((String) SessionCache.resultMap.get("DOCU_STATUS"));
        result.setDocuURL((String) SessionCache.resultMap.get("DOCU_URL"));
        result.setLocation((String) SessionCache.resultMap.get(SessionCache.SEAL_LOCATION));
        result.setPersionSingImage((String) SessionCache.resultMap.get("DOCU_SEAL_IMAGE"));
        SignetBaseResult base = SessionCache.buildResult();
        result.setErrCode(base.getErrCode());
        result.setErrMsg(base.getErrMsg());
        return result;
    }
}
