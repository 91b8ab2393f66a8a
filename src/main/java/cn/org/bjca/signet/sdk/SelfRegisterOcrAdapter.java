/*
 * Reports the outcome of an OCR-driven self-registration to selfRegisterCallBack. The map is
 * normalised, ERR_CODE is remapped, and only the status, message and MSSP id are copied into a
 * ResultEntity.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.callback.OcrCallBack;
import cn.org.bjca.signet.component.core.enums.OcrOperType;

import java.util.Map;

class SelfRegisterOcrAdapter extends OcrCallBack {
  final SignetSDKInstance sdkInstance;
  
  /**
   * Must implement SignetCallBack, since delivery casts it.
   */
  final Context callback;
  
  SelfRegisterOcrAdapter(SignetSDKInstance sdkInstance, Context context, OcrOperType ocrOperType, Context callback) {
    super(context, ocrOperType);
    this.sdkInstance = sdkInstance;
    this.callback = callback;
  }
  
  public void onOcrResult(Map<String, String> resultMap) {
    // ERR_CODE must be present in the returned map, or the test below throws NullPointerException.
    resultMap = this.sdkInstance.revertResult(resultMap);
    // Tested before otherError, so 0x14100001 stays E0008 rather than E0004.
    if (resultMap.get("ERR_CODE").equalsIgnoreCase("0x14100001")) {
      resultMap.put("ERR_CODE", "E0008");
    } else if (this.sdkInstance.otherError(resultMap)) {
      resultMap.put("ERR_CODE", "E0004");
    } 
    // Unlike the user-info OCR adapters, this one does not report the name, ID card number or
    // mobile number.
    ResultEntity resultEntity = new ResultEntity();
    resultEntity.setStatus(resultMap.get("ERR_CODE"));
    resultEntity.setMsg(resultMap.get("ERR_MSG"));
    resultEntity.setMsspID(resultMap.get("USER_MSSPID"));
    ((SignetCallBack)this.callback).selfRegisterCallBack(resultEntity);
  }
}
