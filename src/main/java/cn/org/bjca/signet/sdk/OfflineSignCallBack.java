/*
 * Packages the result of an offline signing request into a ResultEntity and broadcasts it via
 * sdkInstance. The constructor passes the signing parameters and offlineSignText to the superclass
 * and keeps a separate text to echo back. On completion the error code is normalised, the
 * signature and signing certificate are taken from the result's offline sign result, and the
 * entity is tagged "offlineSignCallBack".
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;
import cn.org.bjca.signet.component.core.enums.AlgoPolicy;
import cn.org.bjca.signet.component.core.enums.DataType;
import cn.org.bjca.signet.component.core.enums.SignType;

class OfflineSignCallBack extends SignDataCallBack {

    private final SignetSDKInstance2 sdkInstance;

    private final String text;

    Context context;

    /**
     * offlineSignText is the sixth superclass argument, while text is stored separately and
     * returned unchanged in the entity's text field.
     */
    OfflineSignCallBack(SignetSDKInstance2 sdkInstance, Context context, String msspID, AlgoPolicy algoPolicy, DataType dataType, SignType signType, String offlineSignText, String text, Context activity) {
        super(context, msspID, algoPolicy, dataType, signType, offlineSignText);
        this.sdkInstance = sdkInstance;
        this.text = text;
        this.context = activity;
    }

    @Override
    public void onSignDataResult(SignDataResult signDataResult) {


        signDataResult = sdkInstance.revertResult(signDataResult);

        // 0x14300001 (any letter case) is checked first and becomes E0003. Only other codes are
        // offered to otherError, which maps them to E0001.
        if (signDataResult.getErrCode().equalsIgnoreCase("0x14300001"))
            signDataResult.setErrCode("E0003");
        else if (sdkInstance.otherError(signDataResult))
            signDataResult.setErrCode("E0001");

        ResultEntity resultEntity = new ResultEntity();
        // Signature and certificate come from getOfflineSignResult instead of a sign data info
        // list. This entity carries no msspID and no signDatas.
        resultEntity.setSignatrue(signDataResult.getOfflineSignResult().getSignatrue());
        resultEntity.setSignCert(signDataResult.getOfflineSignResult().getSignCert());
        resultEntity.setText(text);
        resultEntity.setStatus(signDataResult.getErrCode());
        resultEntity.setMsg(signDataResult.getErrMsg());
        resultEntity.setCallBackType("offlineSignCallBack");
        sdkInstance.sendResultBroadcast(context, resultEntity);
    }
}
