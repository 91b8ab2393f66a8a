/*
 * Builds a ResultEntity from a sign-data-with-PIN result and broadcasts it via sdkInstance. The
 * constructor gives mspID and signJobId to the superclass and keeps signId and msspId to echo
 * back. onSignDataPinResult normalises the error code, copies status, message, ids and
 * certificate, and flattens the signatures into a list, also exposing a lone signature as
 * signData. It then attaches the PIN from the result and broadcasts under the same
 * "signDataCallBack" tag that SignDataResultCallBack uses.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.SignDataPinResult;
import cn.org.bjca.signet.component.core.callback.SignDataBackPinCallBack;

import java.util.ArrayList;
import java.util.List;

class SignDataPinCallBack extends SignDataBackPinCallBack {

    private final SignetSDKInstance2 sdkInstance;

    private final String signId;
    private final String msspId;

    Context context;

    /**
     * mspID and signJobId only feed the superclass; signId and msspId are never sent there and are
     * returned verbatim in the entity.
     */
    SignDataPinCallBack(SignetSDKInstance2 sdkInstance, Context context, String mspID, String signJobId, String signId, String msspId, Context activity) {
        super(context, mspID, signJobId);
        this.sdkInstance = sdkInstance;
        this.signId = signId;
        this.msspId = msspId;
        this.context = activity;
    }


    @Override
    public void onSignDataPinResult(SignDataPinResult signDataResult) {


        signDataResult = sdkInstance.revertResult(signDataResult);

        // 0x14300001 (any letter case) wins over otherError and becomes E0003. Anything otherError
        // flags instead becomes E0001.
        if (signDataResult.getErrCode().equalsIgnoreCase("0x14300001"))
            signDataResult.setErrCode("E0003");
        else if (sdkInstance.otherError(signDataResult))
            signDataResult.setErrCode("E0001");

        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setStatus(signDataResult.getErrCode());
        resultEntity.setMsg(signDataResult.getErrMsg());
        resultEntity.setSignId(signId);
        resultEntity.setMsspID(msspId);
        resultEntity.setCert(signDataResult.getCert());


        // Left null when there are no infos or the list is empty. Each info becomes one entry
        // carrying the result-level certificate.
        List<SignDataReturnInfo> list = null;
        if(signDataResult.getSignDataInfos()!=null && signDataResult.getSignDataInfos().size()>0){
            list = new ArrayList<>();
            for(int i=0;i<signDataResult.getSignDataInfos().size();i++){
                SignDataInfos data = signDataResult.getSignDataInfos().get(i);
                SignDataReturnInfo signDataReturnInfo = new SignDataReturnInfo();
                signDataReturnInfo.setBusinessId(data.getBusinessId());
                signDataReturnInfo.setCert(signDataResult.getCert());
                signDataReturnInfo.setSignature(data.getSignature());
                signDataReturnInfo.setSignDataJobID(data.getSignDataJobID());
                list.add(signDataReturnInfo);
            }
        }
        resultEntity.setSignDatas(list);

        // With exactly one info its signature is also set as signData. With two or more, callers
        // must read signDatas.
        if(signDataResult.getSignDataInfos()!=null && signDataResult.getSignDataInfos().size()==1){
            SignDataInfos data = signDataResult.getSignDataInfos().get(0);
            resultEntity.setSignData(data.getSignature());
        }

        resultEntity.setCallBackType("signDataCallBack");
        // The PIN from the result is attached whatever the status. This is what sets this entity
        // apart from a SignDataResultCallBack one that shares its tag.
        resultEntity.setPin(signDataResult.getPin());
        sdkInstance.sendResultBroadcast(context, resultEntity);
    }
}
