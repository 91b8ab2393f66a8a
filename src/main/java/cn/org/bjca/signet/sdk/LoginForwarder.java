/*
 * Receives a login result, passes it through revertResult and normalizes its error code. It then
 * builds a ResultEntity carrying status, message, the stored msspId, the certificate and the
 * per-entry signatures. Each SignDataInfos entry becomes a SignDataReturnInfo that also repeats
 * the top-level certificate. A lone entry's signature is copied to signData as well.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.callback.LoginCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a login result into a ResultEntity tagged loginCallBack and sends it through sendResultBroadcast.
 */
class LoginForwarder extends LoginCallBack {
    final SignetSDKInstance2 sdkInstance;
    final String msspId;
    final Context callbackContext;

    LoginForwarder(SignetSDKInstance2 sdkInstance, Context callbackContext, String mspID, String signJobId, String msspId, Context context) {
        super(callbackContext, mspID, signJobId);
        this.sdkInstance = sdkInstance;
        this.msspId = msspId;
        // Keeps the last argument, not the context passed to super, as the broadcast target.
        // msspId is echoed into every result unchanged.
        this.callbackContext = context;
    }

    @Override
    public void onLoginResult(LoginResult loginResult) {
        LoginResult re = sdkInstance.revertResult(loginResult);

        // Only the no-local-certificate code is checked before any other error; there is no permission-denied branch
        // here. The error code must be non-null.
        if(re.getErrCode().equalsIgnoreCase("0x14300001")){//电子印章额度不足
            re.setErrCode("E0003");
        }
        else if (sdkInstance.otherError(re)) {
            // Only the status code changes; the original errMsg is still sent alongside E0001.
            re.setErrCode("E0001");
        }
        ResultEntity signEntity = new ResultEntity();
        signEntity.setStatus(re.getErrCode());
        signEntity.setMsg(re.getErrMsg());
        signEntity.setMsspID(msspId);
        signEntity.setCert(re.getCert());
        // Stays null, not an empty list, when the result has a null list or no entries.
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
        // Example: one entry sets both signDatas and signData. Two entries set only signDatas and
        // leave signData unset.
        if (re.getSignDataInfos() != null && re.getSignDataInfos().size() == 1) {
            signEntity.setSignData(re.getSignDataInfos().get(0).getSignature());
        }
        signEntity.setCallBackType("loginCallBack");
        sdkInstance.sendResultBroadcast(callbackContext, signEntity);
    }
}
