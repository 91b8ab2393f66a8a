/*
 * Receives a registration result from the core callback, rewrites its error code and rebroadcasts
 * it as a ResultEntity tagged anonymousRegCallBack through the SDK instance. The instance both
 * converts the result and sends it, and the Context stored at construction is the broadcast
 * target.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;

class AnonymousRegisterHandler extends RegisterCallBack {

    private final Context context;
    private final SignetSDKInstance2 instance;

    /**
     * userAuthCode and userId go only to the superclass. activity is the context the
     * result is delivered to.
     */
    AnonymousRegisterHandler(SignetSDKInstance2 instance, Context callbackContext, String userAuthCode, String userId, Context activity) {
        super(callbackContext, userAuthCode, userId);
        this.instance = instance;
        this.context = activity;
    }

    @Override
    public void onRegisterResult(RegisterResult result) {
        RegisterResult registerResult = instance.revertResult(result);
        // Any code that otherError reports is collapsed to E0004, so callers see one generic code
        // while the message from getErrMsg is kept.
        if (instance.otherError(registerResult)) {
            registerResult.setErrCode("E0004");
        }

        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setStatus(registerResult.getErrCode());
        resultEntity.setMsg(registerResult.getErrMsg());
        resultEntity.setMsspID(registerResult.getMsspID());
        resultEntity.setCallBackType("anonymousRegCallBack");
        instance.sendResultBroadcast(context, resultEntity);
    }
}
