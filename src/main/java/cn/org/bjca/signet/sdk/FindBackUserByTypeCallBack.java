/*
 * Delivers a type-based find-back-user result as a broadcast ResultEntity. After revertResult, a
 * result flagged by otherError gets the code E0004. Status, message and the msspID carried by the
 * result are copied, and the entity is tagged "findBackUserCallBack", so receivers cannot tell it
 * from the other find-back callbacks by tag alone.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.enums.FindBackType;

class FindBackUserByTypeCallBack extends FindBackUserCallBack{

    private final SignetSDKInstance2 sdkInstance;

    Context context;

    FindBackUserByTypeCallBack(SignetSDKInstance2 sdkInstance, Context context, FindBackType findBackType, Context activity) {
        // The superclass receives the first context and findBackType; activity is stored for
        // sendResultBroadcast.
        super(context, findBackType);
        this.sdkInstance = sdkInstance;
        this.context = activity;
    }


    @Override
    public void onFindBackResult(FindBackUserResult findBackUserResult) {


        findBackUserResult = sdkInstance.revertResult(findBackUserResult);

        // Any code otherError does not flag is passed on as revertResult left it.
        if (sdkInstance.otherError(findBackUserResult))
            findBackUserResult.setErrCode("E0004");


        ResultEntity resultEntity = new ResultEntity();

        resultEntity.setStatus(findBackUserResult.getErrCode());
        resultEntity.setMsg(findBackUserResult.getErrMsg());
        resultEntity.setMsspID(findBackUserResult.getMsspID());
        resultEntity.setCallBackType("findBackUserCallBack");

        sdkInstance.sendResultBroadcast(context,resultEntity);

    }
}
