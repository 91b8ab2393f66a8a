package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;

class FindBackUserByInfoCallBack extends FindBackUserCallBack {

    private final SignetSDKInstance2 sdkInstance;

    Context context;

    /**
     * The account name, identify number and extra go to the superclass with the first context;
     * only the activity is kept for delivery.
     */
    FindBackUserByInfoCallBack(SignetSDKInstance2 sdkInstance, Context context, String accountName, String userIdentifyNumber, String extra, Context activity) {
        super(context, accountName, userIdentifyNumber, extra);
        this.sdkInstance = sdkInstance;
        this.context = activity;
    }

    @Override
    public void onFindBackResult(FindBackUserResult findBackUserResult) {


        findBackUserResult = sdkInstance.revertResult(findBackUserResult);

        // When flagged, only the code becomes E0004; the message is passed through as-is.
        if (sdkInstance.otherError(findBackUserResult))
            findBackUserResult.setErrCode("E0004");


        ResultEntity resultEntity = new ResultEntity();

        resultEntity.setStatus(findBackUserResult.getErrCode());
        resultEntity.setMsg(findBackUserResult.getErrMsg());
        resultEntity.setMsspID(findBackUserResult.getMsspID());
        // This is the same type string as the find-back-by-type callbacks.
        resultEntity.setCallBackType("findBackUserCallBack");

        sdkInstance.sendResultBroadcast(context,resultEntity);

    }


}
