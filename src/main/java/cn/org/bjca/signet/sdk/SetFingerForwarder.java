package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.callback.SetFingerCallBack;
import cn.org.bjca.signet.component.core.enums.SetFingerOperType;

/**
 * Only 0x14200004 is remapped, to E0009. There is no other-error check, and every other code
 * passes through as is.
 */
class SetFingerForwarder extends SetFingerCallBack {
    final SignetSDKInstance2 sdkInstance;
    final Context callbackContext;

    SetFingerForwarder(SignetSDKInstance2 sdkInstance, Context callbackContext,
                       String mspID, SetFingerOperType setFingerOperType, Context context) {
        super(callbackContext, mspID, setFingerOperType);
        this.sdkInstance = sdkInstance;
        // Stores the last argument, not the context given to super; it is what sendResultBroadcast
        // delivers to.
        this.callbackContext = context;
    }

    @Override
    public void onSetFingerResult(SignetBaseResult signetBaseResult) {
        SignetBaseResult result = sdkInstance.revertResult(signetBaseResult);
        // The error code must be non-null, or the comparison throws.
        if (result.getErrCode().equalsIgnoreCase("0x14200004")) {
            result.setErrCode("E0009");
        }
        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setStatus(result.getErrCode());
        resultEntity.setMsg(result.getErrMsg());
        resultEntity.setCallBackType("setFingerCallBack");
        sdkInstance.sendResultBroadcast(callbackContext, resultEntity);
    }
}
