/*
 * Receives the outcome of a fingerprint enable or disable operation, maps one core code to an SDK
 * code and broadcasts a setFingerCallBack ResultEntity through the SDK instance to the Context
 * stored at construction.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.callback.SetFingerCallBack;
import cn.org.bjca.signet.component.core.enums.SetFingerOperType;

class SetFingerResultHandler extends SetFingerCallBack {

    private final Context context;
    private final SignetSDKInstance2 sdkInstance;

    /**
     * activity is the Context that results are delivered to.
     */
    SetFingerResultHandler(SignetSDKInstance2 sdkInstance, Context context, String msspID, SetFingerOperType operType,
                           Context activity) {
        super(context, msspID, operType);
        this.sdkInstance = sdkInstance;
        this.context = activity;
    }

    @Override
    public void onSetFingerResult(SignetBaseResult result) {
        SignetBaseResult signetBaseResult = sdkInstance.revertResult(result);
        // Only 0x14200004 is rewritten, to E0009; there is no otherError step, so other
        // non-success codes pass through as revertResult returned them. No MSSP id is set on the
        // entity.
        if (signetBaseResult.getErrCode().equalsIgnoreCase("0x14200004")) {
            signetBaseResult.setErrCode("E0009");
        }
        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setStatus(signetBaseResult.getErrCode());
        resultEntity.setMsg(signetBaseResult.getErrMsg());
        resultEntity.setCallBackType("setFingerCallBack");
        sdkInstance.sendResultBroadcast(context, resultEntity);
    }
}
