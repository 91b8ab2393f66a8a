/*
 * Handles the result of recovering a user by credential type and number, and broadcasts it in the
 * same shape as the ID-card recovery. The code is normalized by revertResult, and any code besides
 * 0000 or E0006 is replaced with E0004. Code, message and MSSP ID then go out in a ResultEntity.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.enums.IdCardType;

class FindBackUserWithCredentialCallBack extends FindBackUserCallBack {
    final SignetSDKInstance2 instance ;
    final Context context;

    /**
     * Both contexts are the same object when built by SignetSDKInstance2; only the second is used
     * for the broadcast.
     */
    FindBackUserWithCredentialCallBack(SignetSDKInstance2 instance, Context context, String credentialId, String name, IdCardType cardType, Context activity) {
        super(context, credentialId, name, cardType);
        this.instance = instance;
        this.context = activity;
    }

    @Override
    public void onFindBackResult(FindBackUserResult findBackUserResult) {

        findBackUserResult = instance.revertResult(findBackUserResult);

        if(instance.otherError(findBackUserResult)){
            findBackUserResult.setErrCode("E0004");
        }

        ResultEntity resultEntity = new ResultEntity();

        resultEntity.setStatus(findBackUserResult.getErrCode());
        resultEntity.setMsg(findBackUserResult.getErrMsg());
        resultEntity.setMsspID(findBackUserResult.getMsspID());

        // Same callback type as the ID-card recovery handler, so receivers see both recoveries
        // under one type.
        resultEntity.setCallBackType("findBackUserCallBack");
        instance.sendResultBroadcast(context, resultEntity);
    }
}
