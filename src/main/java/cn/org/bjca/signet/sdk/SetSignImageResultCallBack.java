/*
 * Reports a set-signature-image result as a broadcast ResultEntity. The result passes through
 * revertResult, and E0005 replaces its code when otherError reports true. Status, message and the
 * image source as imgCode are copied. The entity is tagged "setHandWritingCallBack", the same tag
 * SetSignImageAltCallBack uses, and sent with sendResultBroadcast.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.SignImageResult;
import cn.org.bjca.signet.component.core.callback.SetSignImageCallBack;
import cn.org.bjca.signet.component.core.enums.SetSignImgType;

class SetSignImageResultCallBack extends SetSignImageCallBack {

    private final SignetSDKInstance2 sdkInstance;
    Context context;

    SetSignImageResultCallBack(SignetSDKInstance2 sdkInstance, Context context, String accountId, SetSignImgType writeType, Context activity) {
        // The superclass receives the first context, accountId and writeType; only activity is
        // stored for delivery.
        super(context, accountId, writeType);
        this.sdkInstance = sdkInstance;
        this.context = activity;
    }

    @Override
    public void onSetSignImageResult(SignImageResult signImageResult) {
        signImageResult = sdkInstance.revertResult(signImageResult);

        // E0005 is the only code written here; unflagged codes pass through.
        if (sdkInstance.otherError(signImageResult))
            signImageResult.setErrCode("E0005");

        ResultEntity resultEntity = new ResultEntity();

        resultEntity.setStatus(signImageResult.getErrCode());
        resultEntity.setMsg(signImageResult.getErrMsg());
        // The image source is copied even when the status is an error code.
        resultEntity.setImgCode(signImageResult.getSignImageSrc());
        resultEntity.setCallBackType("setHandWritingCallBack");

        sdkInstance.sendResultBroadcast(context, resultEntity);
    }



}
