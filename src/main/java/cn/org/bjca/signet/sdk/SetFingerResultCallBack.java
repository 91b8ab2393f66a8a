/*
 * Reports the outcome of a fingerprint setting operation for an account straight to the activity.
 * The result is reverted and 0x14200004 is rewritten to E0009, then status and message go into a
 * ResultEntity. The activity is cast to SignetCallBack and its setFingerCallBack is called. No
 * broadcast or callBackType is used here.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.callback.SetFingerCallBack;
import cn.org.bjca.signet.component.core.enums.SetFingerOperType;

class SetFingerResultCallBack extends SetFingerCallBack {

    Context context;

    private final SignetSDKInstance sdkInstance;

    SetFingerResultCallBack(SignetSDKInstance sdkInstance, Context context, String accountId, SetFingerOperType operType, Context activity) {
        super(context, accountId, operType);
        this.sdkInstance = sdkInstance;
        this.context = activity;
    }

    @Override
    public void onSetFingerResult(SignetBaseResult signetBaseResult) {
        signetBaseResult= sdkInstance.revertResult(signetBaseResult);
        // Only 0x14200004 (any letter case) is remapped. There is no otherError check, so every
        // other code passes through unchanged.
        if(signetBaseResult.getErrCode().equalsIgnoreCase("0x14200004")){
            signetBaseResult.setErrCode("E0009");
        }

        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setStatus(signetBaseResult.getErrCode());
        resultEntity.setMsg(signetBaseResult.getErrMsg());
        ((SignetCallBack)context).setFingerCallBack(resultEntity);

    }


}
