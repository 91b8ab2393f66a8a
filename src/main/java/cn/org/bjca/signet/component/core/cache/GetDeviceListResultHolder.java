/*
 * Copies the DEVICE_LIST session entry, a single String, into a BindDeviceListResult and adds the
 * code and message from SessionCache.buildResult. The list text is passed through without parsing,
 * and a missing entry leaves it null.
 */
package cn.org.bjca.signet.component.core.cache;

import cn.org.bjca.signet.component.core.bean.results.BindDeviceListResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

/**
 * 由 SessionCache.resultMap 生成 BindDeviceListResult，并结束本次会话
 */
public class GetDeviceListResultHolder {

    private static final GetDeviceListResultHolder instance = new GetDeviceListResultHolder();

    public static GetDeviceListResultHolder getInstance() {
        return instance;
    }

    public BindDeviceListResult getResult() {
        BindDeviceListResult result = new BindDeviceListResult();
        result.setDeviceList((String) SessionCache.resultMap.get("DEVICE_LIST"));
        SignetBaseResult base = SessionCache.buildResult();
        result.setErrCode(base.getErrCode());
        result.setErrMsg(base.getErrMsg());
        return result;
    }
}
