/*
 * Receives a set-sign-image result and passes it through revertResult. It delivers a SignImgEntity
 * with status, message and image source directly to the context's setHandWritingCallBack, without
 * broadcasting.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.SignImageResult;
import cn.org.bjca.signet.component.core.callback.SetSignImageCallBack;
import cn.org.bjca.signet.component.core.enums.SetSignImgType;

class SetSignImageForwarder extends SetSignImageCallBack {
    final SignetSDKInstance sdkInstance;
    final Context callbackContext;

    SetSignImageForwarder(SignetSDKInstance sdkInstance, Context callbackContext,
                          String mspID, SetSignImgType setSignImgType, Context context) {
        super(callbackContext, mspID, setSignImgType);
        this.sdkInstance = sdkInstance;
        // This last argument is cast to SignetCallBack on delivery, so it must implement that
        // interface or a ClassCastException is thrown.
        this.callbackContext = context;
    }

    @Override
    public void onSetSignImageResult(SignImageResult result) {
        // No specific code is remapped here; only otherError decides. A code for which otherError
        // is false passes through as is.
        SignImageResult re = sdkInstance.revertResult(result);
        // Any other error maps to E0005 here, not E0001 as in the signing forwarders.
        if (sdkInstance.otherError(re)) {
            re.setErrCode("E0005");
        }
        SignImgEntity signImgEntity = new SignImgEntity();
        signImgEntity.setStatus(re.getErrCode());
        signImgEntity.setMsg(re.getErrMsg());
        // The image source is passed as returned, with no data-URI header, unlike the enterprise
        // seal image path.
        signImgEntity.setImgCode(re.getSignImageSrc());
        ((SignetCallBack) callbackContext).setHandWritingCallBack(signImgEntity);
    }
}
