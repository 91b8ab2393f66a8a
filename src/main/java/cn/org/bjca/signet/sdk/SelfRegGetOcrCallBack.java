/*
 * Turns an OCR result map from the core component into a broadcast. The map's ERR_CODE goes
 * through revertResult, and the OCR failure code is renamed to E0008. The code, message and
 * recognized user fields (MSSP ID, ID card number, name, mobile) are then copied into a
 * ResultEntity tagged selfRegGetOcrCallBack.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.callback.OcrCallBack;
import cn.org.bjca.signet.component.core.enums.OcrOperType;

import java.util.Map;

class SelfRegGetOcrCallBack extends OcrCallBack {
    final SignetSDKInstance2 instance ;
    final Context context;

    SelfRegGetOcrCallBack(SignetSDKInstance2 instance, Context context, OcrOperType ocrOperType, Context activity) {
        super(context, ocrOperType);
        this.instance = instance;
        this.context = activity;
    }

    @Override
    public void onOcrResult(Map<String, String> mapResult) {

        // revertResult reads ERR_CODE, so the map must contain that key or a NullPointerException
        // is thrown here.
        mapResult = instance.revertResult(mapResult);

        //OCR错误码单独映射为E0008
        if(mapResult.get("ERR_CODE").equalsIgnoreCase("0x14100001")){
            mapResult.put("ERR_CODE", "E0008");
        }

        // Unlike the recovery handlers, there is no catch-all remapping: any code other than 0000,
        // E0006 and E0008 reaches the broadcast unchanged.
        ResultEntity resultEntity = new ResultEntity();

        resultEntity.setStatus(mapResult.get("ERR_CODE"));
        resultEntity.setMsg(mapResult.get("ERR_MSG"));

        resultEntity.setMsspID(mapResult.get("USER_MSSPID"));                                   // msspid
        resultEntity.setUserIdCardNumber(mapResult.get("USER_ID_CARD_NUMBER"));
        resultEntity.setUserName(mapResult.get("USER_NAME"));                                   // 姓名
        resultEntity.setUserPhoneNumber(mapResult.get("USER_MOBILE"));

        resultEntity.setCallBackType("selfRegGetOcrCallBack");
        instance.sendResultBroadcast(context, resultEntity);

    }
}
