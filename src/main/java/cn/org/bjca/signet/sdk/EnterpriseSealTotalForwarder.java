/*
 * Receives an enterprise seal total result and passes it through revertResult, then remaps one
 * error code. It broadcasts the enterprise info object, message and code as a ResultEntity tagged
 * enterpriseSealCallBack.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealTotalInfo;
import cn.org.bjca.signet.component.core.callback.EnterpriseSealTotalCallBack;

/**
 * Only the no-local-certificate code is remapped, to E0003. There is no other-error check, and other codes
 * pass through unchanged.
 */
class EnterpriseSealTotalForwarder extends EnterpriseSealTotalCallBack {
    final SignetSDKInstance2 sdkInstance;
    final Context callbackContext;

    EnterpriseSealTotalForwarder(SignetSDKInstance2 sdkInstance, Context callbackContext,
                                 String mspID, Context context) {
        super(callbackContext, mspID);
        this.sdkInstance = sdkInstance;
        // Keeps the last constructor argument, not the context given to super, as the target of
        // sendResultBroadcast.
        this.callbackContext = context;
    }

    @Override
    public void onEnterpriseSealTotal(EnterpriseSealTotalInfo result) {
        // revertResult runs before the code check, so the check sees its output, not the raw
        // result. A null code there throws a NullPointerException.
        EnterpriseSealTotalInfo re = sdkInstance.revertResult(result);
        if (re.getErrCode().equalsIgnoreCase("0x14300001")) {
            re.setErrCode("E0003");
        }
        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setEnterPriseResultInfo(re.getEnterPriseResultInfo());
        resultEntity.setMsg(re.getErrMsg());
        resultEntity.setStatus(re.getErrCode());
        resultEntity.setCallBackType("enterpriseSealCallBack");
        sdkInstance.sendResultBroadcast(callbackContext, resultEntity);
    }
}
