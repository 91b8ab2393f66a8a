/*
 * Receives the result of setting the user's signature image and normalizes its error code through
 * SignetSDKInstance. It then copies status, message and image source into a SignImgEntity. The
 * entity is delivered to the caller's setHandWritingCallBack. The shared SignetSDKInstance
 * supplies both the code mapping (revertResult) and the error test (otherError). This forwarder
 * adds only the E0005 substitution.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.SignImageResult;
import cn.org.bjca.signet.component.core.callback.SetSignImageCallBack;
import cn.org.bjca.signet.component.core.enums.SetSignImgType;

/**
 * 签名图片管理
 *
 */
class SetHandWritingForwarder extends SetSignImageCallBack {

    /**
     * Stored as a Context but used only as a SignetCallBack. A Context that does not implement the
     * interface fails with ClassCastException when the result arrives, not at construction.
     */
    private Context callback;
    private final SignetSDKInstance instance;

    /**
     * callback must implement SignetCallBack, because it is cast on each result.
     */
    protected SetHandWritingForwarder(SignetSDKInstance instance, Context context, String mspID, SetSignImgType type,  Context callback) {
        super(context, mspID, type);
        this.instance = instance;
        this.callback = callback;
    }

    @Override
    public void onSetSignImageResult(SignImageResult result) {

        SignImageResult tmpResult = instance.revertResult(result);
        // Mapping runs before the otherError check. Any other error is reported here as E0005, not the E0001
        // used by signing.
        if (instance.otherError(tmpResult))
            tmpResult.setErrCode("E0005");

        SignImgEntity signImg = new SignImgEntity();
        signImg.setStatus(tmpResult.getErrCode());
        signImg.setMsg(tmpResult.getErrMsg());
        // The image source goes out under imgCode.
        signImg.setImgCode(tmpResult.getSignImageSrc());

        ((SignetCallBack) callback).setHandWritingCallBack(signImg);

    }
}
