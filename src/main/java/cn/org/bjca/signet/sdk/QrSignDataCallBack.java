/*
 * Turns a QR sign-data result into a ResultEntity and hands it straight to the activity rather
 * than broadcasting it. The activity is cast to SignetCallBack and its qrSignDataCallBack is
 * called. It works with SignetSDKInstance rather than SignetSDKInstance2. The error code is
 * normalised through a three-step chain, then status, message, msspId, certificate and the
 * flattened signature list are copied. A lone signature is also exposed directly as signData.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;

import java.util.ArrayList;
import java.util.List;

class QrSignDataCallBack extends SignDataCallBack {

    private final SignetSDKInstance sdkInstance;

    private final String msspId;

    Context context;

    /**
     * Only the context and mspID reach the superclass; msspId is the value reported back, and
     * activity must implement SignetCallBack for the final delivery.
     */
    QrSignDataCallBack(SignetSDKInstance sdkInstance, Context context, String mspID, String msspId, Context activity) {
        super(context, mspID);
        this.sdkInstance = sdkInstance;
        this.msspId = msspId;
        this.context = activity;
    }

    @Override
    public void onSignDataResult(SignDataResult signDataResult) {


        signDataResult = sdkInstance.revertResult(signDataResult);

        // First match wins: 0x14300001 becomes E0003, then 0x14100001 becomes E0008, and only if
        // neither matched does otherError turn the code into E0001. Both hex comparisons ignore
        // letter case.
        if (signDataResult.getErrCode().equalsIgnoreCase("0x14300001"))
            signDataResult.setErrCode("E0003");
        else if (signDataResult.getErrCode().equalsIgnoreCase("0x14100001"))
            signDataResult.setErrCode("E0008");
        else if (sdkInstance.otherError(signDataResult))
            signDataResult.setErrCode("E0001");

        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setStatus(signDataResult.getErrCode());
        resultEntity.setMsg(signDataResult.getErrMsg());
        resultEntity.setMsspID(msspId);
        resultEntity.setCert(signDataResult.getCert());

        // Null when the result has no infos or an empty list. Otherwise there is one entry per
        // info, each sharing the result-level cert.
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

        // Shortcut for a single signature. With one info its signature is also set as signData;
        // with two or more only signDatas is filled.
        if(signDataResult.getSignDataInfos()!=null && signDataResult.getSignDataInfos().size()==1){
            SignDataInfos data = signDataResult.getSignDataInfos().get(0);
            resultEntity.setSignData(data.getSignature());
        }

        ((SignetCallBack)context).qrSignDataCallBack(resultEntity);
    }
}
