/*
 * Receives a result for signing with an algorithm policy, data type, sign type, memo and pList,
 * all of which go to super. It passes the result through revertResult, normalizes the error code
 * and delivers a ResultEntity to the context's signDataCallBack. Unlike SignDataForwarder, it
 * fills signDatas from every entry but never sets signData or a signId.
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

class SignDataWithPolicyForwarder extends SignDataCallBack {
    final SignetSDKInstance sdkInstance;
    final String msspId;
    final Context callbackContext;

    SignDataWithPolicyForwarder(SignetSDKInstance sdkInstance, Context callbackContext,
                                String mspID, AlgoPolicy algoPolicy, DataType dataType, SignType signType,
                                String memo, List pList, String msspId, Context context) {
        super(callbackContext, mspID, algoPolicy, dataType, signType, memo, pList);

        this.sdkInstance = sdkInstance;
        this.msspId = msspId;
        // Stored and later cast to SignetCallBack, so it must implement that interface or delivery
        // throws ClassCastException.
        this.callbackContext = context;
    }

    @Override
    public void onSignDataResult(SignDataResult result) {
        SignDataResult re = sdkInstance.revertResult(result);
        // The no-local-certificate code is checked before any other error, which then maps to E0001. The error
        // code must be non-null.
        if(re.getErrCode().equalsIgnoreCase("0x14300001")){//电子印章额度不足
            re.setErrCode("E0003");
        }
        else  if (sdkInstance.otherError(re)) {
            // Only the status code changes; errMsg keeps the original text.
            re.setErrCode("E0001");
        }
        ResultEntity signEntity = new ResultEntity();
        signEntity.setStatus(re.getErrCode());
        signEntity.setMsg(re.getErrMsg());
        signEntity.setMsspID(msspId);
        signEntity.setCert(re.getCert());
        List<SignDataReturnInfo> signDatas = null;
        // A null or empty list leaves signDatas null. Otherwise every entry becomes a
        // SignDataReturnInfo carrying the shared certificate.
        if (re.getSignDataInfos() != null && re.getSignDataInfos().size() > 0) {
            signDatas = new ArrayList<SignDataReturnInfo>();
            for (int i = 0; i < re.getSignDataInfos().size(); i++) {
                SignDataInfos signDataInfos = re.getSignDataInfos().get(i);
                SignDataReturnInfo signDataInfos1 = new SignDataReturnInfo();
                signDataInfos1.setBusinessId(signDataInfos.getBusinessId());
                signDataInfos1.setCert(re.getCert());
                signDataInfos1.setSignature(signDataInfos.getSignature());
                signDataInfos1.setSignDataJobID(signDataInfos.getSignDataJobID());
                signDatas.add(signDataInfos1);
            }
        }
        // Example: one entry yields a one-element signDatas with signData left unset, since this
        // path has no single-entry shortcut.
        signEntity.setSignDatas(signDatas);
        ((SignetCallBack) callbackContext).signDataCallBack(signEntity);
    }
}
