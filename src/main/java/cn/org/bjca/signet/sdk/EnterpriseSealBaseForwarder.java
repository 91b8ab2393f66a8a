/*
 * Receives an enterprise seal base-info result and passes it through revertResult, then remaps one
 * error code. It forwards the seal list, enterprise name, message and code as a ResultEntity
 * tagged enterpriseSealSingleCallBack through sendResultBroadcast.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealBaseInfo;
import cn.org.bjca.signet.component.core.callback.EnterpriseSealBaseCallBack;

/**
 * Only the no-local-certificate code is remapped, to E0003. There is no other-error check, and other codes
 * pass through as is.
 */
class EnterpriseSealBaseForwarder extends EnterpriseSealBaseCallBack {
    final SignetSDKInstance2 sdkInstance;
    final Context callbackContext;

    EnterpriseSealBaseForwarder(SignetSDKInstance2 sdkInstance, Context callbackContext,
                                String mspID, Context context) {
        super(callbackContext, mspID);
        this.sdkInstance = sdkInstance;
        // Stores the last constructor argument, not the context handed to super, as the broadcast
        // target.
        this.callbackContext = context;
    }

    @Override
    public void onGetEnterpriseSealBase(EnterpriseSealBaseInfo result) {
        EnterpriseSealBaseInfo re = sdkInstance.revertResult(result);
        // A null error code throws a NullPointerException here, so nothing is broadcast. The
        // comparison ignores case.
        if (re.getErrCode().equalsIgnoreCase("0x14300001")){
            re.setErrCode("E0003");
        }
        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setEnterpriseSeal(re.getList());
        resultEntity.setEnterpriseName(re.getEnterpriseName());
        resultEntity.setMsg(re.getErrMsg());
        resultEntity.setStatus(re.getErrCode());
        resultEntity.setCallBackType("enterpriseSealSingleCallBack");
        sdkInstance.sendResultBroadcast(callbackContext, resultEntity);
    }
}
