/*
 * Turns the core result of an offline certificate request into a ResultEntity tagged
 * reqOfflineCertCallBack and broadcasts it through the SDK instance to the stored Context. Unlike
 * the registration handlers, the MSSP id reported is the one given at construction, not one read
 * from the result.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;

class OfflineCertResultHandler extends RegisterCallBack {

    private final Context context;
    private final String msspId;
    private final SignetSDKInstance2 sdkInstance;

    /**
     * The superclass takes the MSSP id before the context here. msspId is stored and later
     * reported as the MSSP id.
     */
    OfflineCertResultHandler(SignetSDKInstance2 sdkInstance, String mspID, Context context, String msspId, Context activity) {
        super(mspID, context);
        this.sdkInstance = sdkInstance;
        this.context = activity;
        this.msspId = msspId;
    }

    @Override
    public void onRegisterResult(RegisterResult result) {
        RegisterResult resultObj = sdkInstance.revertResult(result);
        // Because of the else-if, otherError is consulted only for codes other than 0x14300001
        // (compared ignoring case), which gets its own E0003; a null error code throws here.
        if (resultObj.getErrCode().equalsIgnoreCase("0x14300001")) {
            resultObj.setErrCode("E0003");
        } else if (sdkInstance.otherError(resultObj)) {
            resultObj.setErrCode("E0012");
        }

        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setStatus(resultObj.getErrCode());
        resultEntity.setMsg(resultObj.getErrMsg());
        resultEntity.setMsspID(msspId);
        resultEntity.setCallBackType("reqOfflineCertCallBack");
        sdkInstance.sendResultBroadcast(context, resultEntity);
    }
}
