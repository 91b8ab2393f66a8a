/*
 * Receives an enterprise seal image result and passes it through revertResult, then remaps one
 * error code. It broadcasts the image as a PNG data URI inside a ResultEntity tagged
 * enterpriseSealImageCallBack.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealImg;
import cn.org.bjca.signet.component.core.callback.EnterpriseSealImgCallBack;

/**
 * Only the no-local-certificate code is remapped, to E0003. There is no other-error check, and other codes
 * pass through unchanged.
 */
class EnterpriseSealImageForwarder extends EnterpriseSealImgCallBack {
    final SignetSDKInstance2 sdkInstance;
    final Context callbackContext;

    EnterpriseSealImageForwarder(SignetSDKInstance2 sdkInstance, Context callbackContext,
                                 String mspID, String eSealID, Context context) {
        super(callbackContext, mspID, eSealID);
        this.sdkInstance = sdkInstance;
        // Stores the last constructor argument, not the context handed to super;
        // sendResultBroadcast delivers to this one.
        this.callbackContext = context;
    }

    @Override
    public void onGetEnterpriseSealImgResult(EnterpriseSealImg result) {
        EnterpriseSealImg re = sdkInstance.revertResult(result);
        // The error code must be non-null, or a NullPointerException is thrown here. The match
        // ignores case.
        if (re.getErrCode().equalsIgnoreCase("0x14300001")){
            re.setErrCode("E0003");
        }
        ResultEntity resultEntity = new ResultEntity();
        // The header is added unconditionally, so an error result still carries it in front of
        // whatever image text came back.
        resultEntity.setEnterpriseImage("data:image/png;base64,"+re.getEnterpriseImage());
        resultEntity.setMsg(re.getErrMsg());
        resultEntity.setStatus(re.getErrCode());
        resultEntity.setCallBackType("enterpriseSealImageCallBack");
        sdkInstance.sendResultBroadcast(callbackContext, resultEntity);
    }
}
