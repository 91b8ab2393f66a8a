/*
 * Receives an offline signing result, passes it through revertResult and normalizes the error
 * code. It builds an OfflineSignResultEntity with the signature, signing certificate, the caller's
 * text, status and message. That entity goes straight to the context's offlineSignCallBack instead
 * of being broadcast.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;
import cn.org.bjca.signet.component.core.enums.AlgoPolicy;
import cn.org.bjca.signet.component.core.enums.DataType;
import cn.org.bjca.signet.component.core.enums.SignType;

class OfflineSignForwarder extends SignDataCallBack {
    final SignetSDKInstance sdkInstance;
    final String text;
    final Context callbackContext;

    OfflineSignForwarder(SignetSDKInstance sdkInstance, Context callbackContext, String mspID, AlgoPolicy algoPolicy, DataType dataType, SignType signType, String offlineSignText, String text, Context context) {

        super(callbackContext, mspID, algoPolicy, dataType, signType, offlineSignText);

        this.sdkInstance = sdkInstance;
        this.text = text;
        // The last argument is stored and later cast to SignetCallBack, so it must implement that
        // interface or delivery throws ClassCastException.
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
            // Only the code is replaced; the original errMsg still travels with E0001.
            re.setErrCode("E0001");
        }

        OfflineSignResultEntity offlineSignResultEntity = new OfflineSignResultEntity();
        // getOfflineSignResult must be non-null even for error results, since the signature and
        // certificate are read from it unconditionally.
        offlineSignResultEntity.setSignatrue(re.getOfflineSignResult().getSignatrue());
        offlineSignResultEntity.setSignCert(re.getOfflineSignResult().getSignCert());
        // Echoes the constructor's text argument, not the offlineSignText handed to super.
        offlineSignResultEntity.setText(text);

        offlineSignResultEntity.setStatus(re.getErrCode());
        offlineSignResultEntity.setMsg(re.getErrMsg());
        ((SignetCallBack) callbackContext).offlineSignCallBack(offlineSignResultEntity);
    }
}
