/*
 * Receives the outcome of an ID-card based user recovery from the core component and republishes
 * it as a broadcast. The code is first normalized by SignetSDKInstance2.revertResult. Any code
 * other than 0000 or E0006 then becomes E0004. The code, message and MSSP ID are copied into a
 * ResultEntity tagged findBackUserCallBack.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.enums.IdCardType;

class FindBackUserSimpleCallBack extends FindBackUserCallBack {
    final SignetSDKInstance2 instance ;
    final Context context;

    /**
     * The first context goes to the core callback and the second is kept for broadcasting;
     * SignetSDKInstance2 passes the same object for both.
     */
    FindBackUserSimpleCallBack(SignetSDKInstance2 instance, Context context, String credentialId, String name, IdCardType cardType, Context activity) {
        super(context, credentialId, name, cardType);
        this.instance = instance;
        this.context = activity;
    }

    @Override
    public void onFindBackResult(FindBackUserResult findBackUserResult) {

        findBackUserResult = instance.revertResult(findBackUserResult);

        // Must run after revertResult, because otherError only knows the short codes: a raw
        // 0x00000000 would wrongly end up as E0004.
        if(instance.otherError(findBackUserResult)){
            findBackUserResult.setErrCode("E0004");
        }

        ResultEntity resultEntity = new ResultEntity();

        resultEntity.setStatus(findBackUserResult.getErrCode());
        resultEntity.setMsg(findBackUserResult.getErrMsg());
        resultEntity.setMsspID(findBackUserResult.getMsspID());

        resultEntity.setCallBackType("findBackUserCallBack");
        instance.sendResultBroadcast(context, resultEntity);
    }
}
