/*
 * Broadcasts the outcome of setting a signature image for an account. After revertResult, a result
 * flagged by otherError gets the code E0005. The entity carries status, message and the image
 * source as imgCode, is tagged "setHandWritingCallBack", and is sent from the stored activity via
 * sendResultBroadcast.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.SignImageResult;
import cn.org.bjca.signet.component.core.callback.SetSignImageCallBack;
import cn.org.bjca.signet.component.core.enums.SetSignImgType;

class SetSignImageAltCallBack extends SetSignImageCallBack {
    Context context;

    private final SignetSDKInstance2 sdkInstance;

    SetSignImageAltCallBack(SignetSDKInstance2 sdkInstance, Context context, String accountId, SetSignImgType writeType, Context activity) {
        // accountId and writeType go to the superclass together with the first context; activity
        // is kept for the broadcast.
        super(context, accountId, writeType);
        this.sdkInstance = sdkInstance;
        this.context = activity;
    }

    @Override
    public void onSetSignImageResult(SignImageResult signImageResult) {
        signImageResult = sdkInstance.revertResult(signImageResult);

        // Codes not flagged by otherError are reported exactly as revertResult returned them.
        if (sdkInstance.otherError(signImageResult))
            signImageResult.setErrCode("E0005");

        ResultEntity resultEntity = new ResultEntity();

        resultEntity.setStatus(signImageResult.getErrCode());
        resultEntity.setMsg(signImageResult.getErrMsg());
        // imgCode is filled from getSignImageSrc whatever the status, so receivers should check
        // status before using it.
        resultEntity.setImgCode(signImageResult.getSignImageSrc());
        resultEntity.setCallBackType("setHandWritingCallBack");

        sdkInstance.sendResultBroadcast(context, resultEntity);
    }
}
