/*
 * Receives a signing result, passes it through revertResult and normalizes the error code. It
 * delivers a ResultEntity holding status, message, the stored signId and msspId, the certificate
 * and per-entry signatures. Delivery goes straight to the context's signDataCallBack. It sets no
 * callback type and does not use sendResultBroadcast.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;

import java.util.ArrayList;
import java.util.List;

class SignDataForwarder extends SignDataCallBack {
    final SignetSDKInstance sdkInstance;
    final String signId;
    final String msspId;
    final Context callbackContext;

    SignDataForwarder(SignetSDKInstance sdkInstance, Context callbackContext, String mspID, String signJobId, String signId, String msspId, Context context) {
        super(callbackContext, mspID, signJobId);
        this.sdkInstance = sdkInstance;
        this.signId = signId;
        this.msspId = msspId;
        // Stored and later cast to SignetCallBack, so it must implement that interface. signId and
        // msspId are echoed back unchanged.
        this.callbackContext = context;
    }

    @Override
    public void onSignDataResult(SignDataResult signDataResult) {
        SignDataResult re = sdkInstance.revertResult(signDataResult);

        // The no-local-certificate code is checked first; any other error maps to E0001 only otherwise. The error
        // code must be non-null.
        if(re.getErrCode().equalsIgnoreCase("0x14300001")){//电子印章额度不足
            re.setErrCode("E0003");
        }
        else  if (sdkInstance.otherError(re)) {
            // Only the code is replaced; the original errMsg is still sent alongside E0001.
            re.setErrCode("E0001");
        }
        ResultEntity signEntity = new ResultEntity();
        signEntity.setStatus(re.getErrCode());
        signEntity.setMsg(re.getErrMsg());
        signEntity.setSignId(signId);
        signEntity.setMsspID(msspId);
        signEntity.setCert(re.getCert());
        // Stays null, not empty, when the list is null or has no entries. Each entry otherwise
        // repeats the top-level certificate.
        List<SignDataReturnInfo> signDatas = null;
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
        signEntity.setSignDatas(signDatas);
        // Example: one entry sets both signDatas and signData. Two entries set signDatas only,
        // leaving signData unset.
        if (re.getSignDataInfos() != null && re.getSignDataInfos().size() == 1) {
            signEntity.setSignData(re.getSignDataInfos().get(0).getSignature());
        }
        ((SignetCallBack) callbackContext).signDataCallBack(signEntity);
    }
}
