/*
 * Converts an OCR self-registration result, delivered as a string map, into a ResultEntity tagged
 * selfRegInfoCallBack that also carries the user's ID card number, name and mobile number, and
 * broadcasts it through the SDK instance to the stored Context.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.callback.OcrCallBack;
import cn.org.bjca.signet.component.core.enums.OcrOperType;

import java.util.Map;

class SelfRegInfoResultHandler extends OcrCallBack {

    private final Context context;
    private final SignetSDKInstance2 sdkInstance;

    SelfRegInfoResultHandler(SignetSDKInstance2 sdkInstance, Context context, OcrOperType operType,
                             Context activity) {
        super(context, operType);
        this.sdkInstance = sdkInstance;
        this.context = activity;
    }

    @Override
    public void onOcrResult(Map<String, String> map) {
        Map<String, String> resultMap = sdkInstance.revertResult(map);
        // The map must hold ERR_CODE: a missing key makes get return null and equalsIgnoreCase
        // throw. 0x14100001 becomes E0008; other codes flagged by otherError become E0004.
        if (resultMap.get("ERR_CODE").equalsIgnoreCase("0x14100001")) {
            resultMap.put("ERR_CODE", "E0008");
        } else if (sdkInstance.otherError(resultMap)) {
            resultMap.put("ERR_CODE", "E0004");
        }
        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setStatus(resultMap.get("ERR_CODE"));
        resultEntity.setMsg(resultMap.get("ERR_MSG"));
        resultEntity.setMsspID(resultMap.get("USER_MSSPID"));
        // A missing key passes null to the matching setter.
        resultEntity.setUserIdCardNumber(resultMap.get("USER_ID_CARD_NUMBER"));
        resultEntity.setUserName(resultMap.get("USER_NAME"));
        resultEntity.setUserPhoneNumber(resultMap.get("USER_MOBILE"));
        resultEntity.setCallBackType("selfRegInfoCallBack");
        sdkInstance.sendResultBroadcast(context, resultEntity);
    }
}
