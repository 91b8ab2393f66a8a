/*
 * Turns an OCR self-registration result map into a selfRegisterCallBack ResultEntity and
 * broadcasts it via the SDK instance to the stored Context; unlike the info variant it reports
 * only status, message and MSSP id.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.callback.OcrCallBack;
import cn.org.bjca.signet.component.core.enums.OcrOperType;

import java.util.Map;

class SelfRegisterResultHandler extends OcrCallBack {

    private final Context context;
    private final SignetSDKInstance2 sdkInstance;

    SelfRegisterResultHandler(SignetSDKInstance2 sdkInstance, Context context, OcrOperType operType,
                              Context activity) {
        super(context, operType);
        this.sdkInstance = sdkInstance;
        this.context = activity;
    }

    @Override
    public void onOcrResult(Map<String, String> map) {
        Map<String, String> resultMap = sdkInstance.revertResult(map);
        // ERR_CODE is rewritten in the map itself, so the status read below sees the new value;
        // 0x14100001 gives E0008, and other codes that otherError reports give E0004.
        if (resultMap.get("ERR_CODE").equalsIgnoreCase("0x14100001")) {
            resultMap.put("ERR_CODE", "E0008");
        } else if (sdkInstance.otherError(resultMap)) {
            resultMap.put("ERR_CODE", "E0004");
        }

        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setStatus(resultMap.get("ERR_CODE"));
        resultEntity.setMsg(resultMap.get("ERR_MSG"));
        resultEntity.setMsspID(resultMap.get("USER_MSSPID"));
        resultEntity.setCallBackType("selfRegisterCallBack");
        sdkInstance.sendResultBroadcast(context, resultEntity);
    }
}
