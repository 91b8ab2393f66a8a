/*
 * Turns a document-signing result into a ResultEntity and broadcasts it through sdkInstance. The
 * constructor sends mspID and signJobId to the superclass and stores signId and msspId to report
 * back. On completion the error code is normalised, status, message, ids and certificate are
 * copied, and signatures are flattened into signDatas. A lone signature is also set as signData,
 * and the entity is tagged "signDocuCallBack".
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;

import java.util.ArrayList;
import java.util.List;

class SignDocuCallBack extends SignDataCallBack {

    private final SignetSDKInstance2 sdkInstance;

    private final String signId;

    private final String msspId;

    Context context;

    /**
     * signId and msspId never reach the superclass; they are only echoed in the entity. activity
     * is the context used for the broadcast.
     */
    SignDocuCallBack(SignetSDKInstance2 sdkInstance, Context context, String mspID, String signJobId, String signId, String msspId, Context activity) {
        super(context, mspID, signJobId);
        this.sdkInstance = sdkInstance;
        this.signId = signId;
        this.msspId = msspId;
        this.context = activity;
    }


    @Override
    public void onSignDataResult(SignDataResult signDataResult) {


        signDataResult = sdkInstance.revertResult(signDataResult);

        // 0x14300001 (any letter case) is mapped to E0003 first. Other codes go to otherError,
        // which may turn them into E0001.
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


        // An absent or empty info list leaves signDatas null. Otherwise each info yields one entry
        // sharing the result's certificate.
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

        // Only a result with exactly one info fills signData; larger results expose their
        // signatures through signDatas alone.
        if(signDataResult.getSignDataInfos()!=null && signDataResult.getSignDataInfos().size()==1){
            SignDataInfos data = signDataResult.getSignDataInfos().get(0);
            resultEntity.setSignData(data.getSignature());
        }


        // SignDocuWithIdCallBack uses this same tag, so both kinds of document signing reach the
        // same receivers.
        resultEntity.setCallBackType("signDocuCallBack");
        sdkInstance.sendResultBroadcast(context, resultEntity);
    }
}
