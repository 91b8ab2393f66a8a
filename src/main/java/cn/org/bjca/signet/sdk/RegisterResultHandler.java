/*
 * Handles the result of activation-code registration: the code is passed through the SDK
 * instance's revertResult, turned into E0004 when otherError reports it, and broadcast with
 * message and MSSP id as a registerCallBack ResultEntity to the stored Context.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;

class RegisterResultHandler extends RegisterCallBack {

    private final Context context;
    private final SignetSDKInstance2 sdkInstance;

    RegisterResultHandler(SignetSDKInstance2 sdkInstance, Context context, String activeCode, Context activity) {
        // The first Context and activeCode go to the superclass; the field keeps only the last
        // Context.
        super(context, activeCode);
        this.sdkInstance = sdkInstance;
        this.context = activity;
    }

    @Override
    public void onRegisterResult(RegisterResult result) {
        RegisterResult registerResult = sdkInstance.revertResult(result);
        if (sdkInstance.otherError(registerResult)) {
            registerResult.setErrCode("E0004");
        }
        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setStatus(registerResult.getErrCode());
        resultEntity.setMsg(registerResult.getErrMsg());
        resultEntity.setMsspID(registerResult.getMsspID());
        resultEntity.setCallBackType("registerCallBack");
        sdkInstance.sendResultBroadcast(context, resultEntity);
    }
}
