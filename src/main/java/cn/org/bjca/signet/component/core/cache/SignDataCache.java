/*
 * Builds a SignDataResult from the session map: the certificate, the SignDataInfos list and the
 * job id. It adds an OfflineSignResult made from OFFLINE_SIGNATURE and OFFLINE_CERT, then the code
 * and message from SessionCache.buildResult.
 */
package cn.org.bjca.signet.component.core.cache;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.OfflineSignResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import java.util.List;

/**
 * 由 SessionCache.resultMap 生成 SignDataResult，并结束本次会话
 */
public class SignDataCache {

    private static final SignDataCache instance = new SignDataCache();

    public static SignDataCache getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public SignDataResult getResult() {
        SignDataResult result = new SignDataResult();
        result.setCert((String) SessionCache.resultMap.get("USER_CERT"));
        result.setSignDataInfos((List<SignDataInfos>) SessionCache.resultMap.get("SIGN_DATA_LIST"));
        result.setSignDataJobId((String) SessionCache.resultMap.get("SIGN_DATA_JOB_ID"));
        // The offline object is created and attached on every call, so callers never see null
        // here. A session without the two offline entries gives an offline result whose strings
        // are both null.
        OfflineSignResult offline = new OfflineSignResult();
        offline.setSignatrue((String) SessionCache.resultMap.get("OFFLINE_SIGNATURE"));
        offline.setSignCert((String) SessionCache.resultMap.get("OFFLINE_CERT"));
        result.setOfflineSignResult(offline);
        SignetBaseResult base = SessionCache.buildResult();
        result.setErrCode(base.getErrCode());
        result.setErrMsg(base.getErrMsg());
        return result;
    }
}
