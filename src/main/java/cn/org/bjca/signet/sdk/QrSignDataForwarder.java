/*
 * Receives a QR signing result and passes it through revertResult, then maps the error code to
 * E0003, E0008 or E0001 or leaves it. It broadcasts a ResultEntity tagged qrSignDataCallBack with
 * status, message, msspId, certificate and signatures. Each SignDataInfos entry is turned into a
 * SignDataReturnInfo that repeats the result's certificate.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a QR signing result into a ResultEntity tagged qrSignDataCallBack and sends it through
 * sendResultBroadcast.
 */
class QrSignDataForwarder extends SignDataCallBack {
    final SignetSDKInstance2 sdkInstance;
    final String msspId;
    final Context callbackContext;

    QrSignDataForwarder(SignetSDKInstance2 sdkInstance, Context callbackContext, String mspID, String msspId, Context context) {
        super(callbackContext, mspID);
        this.sdkInstance = sdkInstance;
        this.msspId = msspId;
        // The broadcast target is this last argument, not the context the base class receives.
        this.callbackContext = context;
    }

    @Override
    public void onSignDataResult(SignDataResult result) {
        SignDataResult re = sdkInstance.revertResult(result);

        // Order matters. The no-local-certificate and permission-denied codes are checked before any other error, so
        // any other error maps to E0001 only when neither matched. The error code must be non-null.
        if(re.getErrCode().equalsIgnoreCase("0x14300001")){//电子印章额度不足
            re.setErrCode("E0003");
        }
        else  if (re.getErrCode().equalsIgnoreCase("0x14100001")) {
            // errMsg is left untouched, so receivers see E0008 with the message from the original
            // result.
            re.setErrCode("E0008"); //二维码过期
        }
        else if (sdkInstance.otherError(re)) {
            re.setErrCode("E0001");
        }
        ResultEntity signEntity = new ResultEntity();
        signEntity.setStatus(re.getErrCode());
        signEntity.setMsg(re.getErrMsg());
        signEntity.setMsspID(msspId);
        signEntity.setCert(re.getCert());
        List<SignDataReturnInfo> signDatas = null;
        // Guards both null and empty. In either case signDatas stays null rather than becoming an
        // empty list.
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
        // Example: exactly one entry fills signData as well as signDatas. Zero entries or two or
        // more leave signData unset.
        if (re.getSignDataInfos() != null && re.getSignDataInfos().size() == 1) {
            signEntity.setSignData(re.getSignDataInfos().get(0).getSignature());
        }
        signEntity.setCallBackType("qrSignDataCallBack");
        sdkInstance.sendResultBroadcast(callbackContext, signEntity);
    }
}
