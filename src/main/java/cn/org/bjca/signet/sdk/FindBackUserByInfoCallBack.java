/*
 * Reports the outcome of recovering a user from a name, ID card number and enterOrg as a broadcast
 * ResultEntity. onFindBackResult passes the result through revertResult and replaces its code with
 * E0004 when otherError reports true. It then copies status, message and msspID and tags the
 * entity "findBackUserCallBack", the same tag the two type-based find-back callbacks use.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;

class FindBackUserByInfoCallBack extends FindBackUserCallBack {

    private final SignetSDKInstance2 sdkInstance;

    Context context;

    /**
     * The name, id card number and enterOrg go to the superclass with the first context;
     * only the activity is kept for delivery.
     */
    FindBackUserByInfoCallBack(SignetSDKInstance2 sdkInstance, Context context, String name, String idCardNumber, String enterOrg, Context activity) {
        super(context, name, idCardNumber, enterOrg);
        this.sdkInstance = sdkInstance;
        this.context = activity;
    }

    @Override
    public void onFindBackResult(FindBackUserResult findBackUserResult) {


        findBackUserResult = sdkInstance.revertResult(findBackUserResult);

        // Only otherError decides the rewrite; any code it does not flag passes through exactly as
        // revertResult returned it.
        if (sdkInstance.otherError(findBackUserResult))
            findBackUserResult.setErrCode("E0004");


        ResultEntity resultEntity = new ResultEntity();

        resultEntity.setStatus(findBackUserResult.getErrCode());
        resultEntity.setMsg(findBackUserResult.getErrMsg());
        // The msspID comes from the result itself, since this constructor receives none to echo
        // back.
        resultEntity.setMsspID(findBackUserResult.getMsspID());
        resultEntity.setCallBackType("findBackUserCallBack");

        sdkInstance.sendResultBroadcast(context,resultEntity);

    }


}
