/*
 * Converts a QR-code registration result into a ResultEntity tagged qrRegisterCallBack and
 * broadcasts it via the SDK instance to the Context stored at construction; only the callback
 * Context goes to the superclass.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;

class QrRegisterHandler extends RegisterCallBack {

    private final Context context;
    private final SignetSDKInstance2 sdkInstance;

    QrRegisterHandler(SignetSDKInstance2 sdkInstance, Context callbackContext, Context activity) {
        super(callbackContext);
        this.sdkInstance = sdkInstance;
        this.context = activity;
    }

    @Override
    public void onRegisterResult(RegisterResult result) {
        RegisterResult registerResult = sdkInstance.revertResult(result);
        // 0x14100001, matched ignoring case, becomes E0008 and skips otherError; any other code
        // that otherError reports becomes E0004.
        if (registerResult.getErrCode().equalsIgnoreCase("0x14100001")) {
            registerResult.setErrCode("E0008");
        } else if (sdkInstance.otherError(registerResult)) {
            registerResult.setErrCode("E0004");
        }

        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setStatus(registerResult.getErrCode());
        resultEntity.setMsg(registerResult.getErrMsg());
        resultEntity.setMsspID(registerResult.getMsspID());
        resultEntity.setCallBackType("qrRegisterCallBack");
        sdkInstance.sendResultBroadcast(context, resultEntity);
    }
}
