/*
 * Turns the outcome of an add-sign-data-job request into a ResultEntity and broadcasts it through
 * sdkInstance. The constructor passes the signing parameters, memo and job list to the superclass
 * and keeps the instance, the msspId to report and the activity context. onSignDataResult reverts
 * the result, normalises its error code, copies status, message, msspId and certificate, and
 * flattens the per-job signatures into a list. It then tags the entity "addSignDataJobCallBack" so
 * receivers can tell it apart, and hands it to sendResultBroadcast.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;
import cn.org.bjca.signet.component.core.enums.AlgoPolicy;
import cn.org.bjca.signet.component.core.enums.DataType;
import cn.org.bjca.signet.component.core.enums.SignType;

import java.util.ArrayList;
import java.util.List;

class AddSignDataJobCallBack extends SignDataCallBack {

    private final SignetSDKInstance2 sdkInstance;

    private final String msspId;

    Context context;

    /**
     * mspID and msspId are separate values: mspID only feeds the superclass, while msspId is
     * stored and echoed back as the entity's msspID. Likewise the first context goes to the
     * superclass and activity is the one the broadcast is sent from.
     */
    AddSignDataJobCallBack(SignetSDKInstance2 sdkInstance, Context context, String mspID, AlgoPolicy algoPolicy, DataType dataType, SignType signType, String memo,  List signDataJobs, String msspId, Context activity) {
        super(context, mspID, algoPolicy, dataType, signType, memo, signDataJobs);
        this.sdkInstance = sdkInstance;
        this.msspId = msspId;
        this.context = activity;
    }

    @Override
    public void onSignDataResult(SignDataResult signDataResult) {


        signDataResult = sdkInstance.revertResult(signDataResult);

        // Order matters: the exact code 0x14300001 (in any letter case) becomes E0003 before
        // otherError is asked. Such a result never ends up as E0001, even if otherError would also
        // report it.
        if (signDataResult.getErrCode().equalsIgnoreCase("0x14300001"))
            signDataResult.setErrCode("E0003");
        else if (sdkInstance.otherError(signDataResult))
            signDataResult.setErrCode("E0001");

        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setStatus(signDataResult.getErrCode());
        resultEntity.setMsg(signDataResult.getErrMsg());
        resultEntity.setMsspID(msspId);
        resultEntity.setCert(signDataResult.getCert());

        // Stays null when the result has no sign data infos or an empty list, so receivers get a
        // null signDatas rather than an empty list.
        List<SignDataReturnInfo> list = null;
        if(signDataResult.getSignDataInfos()!=null && signDataResult.getSignDataInfos().size()>0){

            list = new ArrayList<>();
            for(int i=0;i<signDataResult.getSignDataInfos().size();i++){
                SignDataInfos data = signDataResult.getSignDataInfos().get(i);
                SignDataReturnInfo signDataReturnInfo = new SignDataReturnInfo();
                signDataReturnInfo.setBusinessId(data.getBusinessId());
                // The result-level certificate is copied onto every entry, so three infos give
                // three entries carrying the same cert.
                signDataReturnInfo.setCert(signDataResult.getCert());
                signDataReturnInfo.setSignature(data.getSignature());
                signDataReturnInfo.setSignDataJobID(data.getSignDataJobID());
                list.add(signDataReturnInfo);
            }
        }
        resultEntity.setSignDatas(list);

        resultEntity.setCallBackType("addSignDataJobCallBack");
        sdkInstance.sendResultBroadcast(context, resultEntity);
    }
}
