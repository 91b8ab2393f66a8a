/*
 * Converts an OCR result map from self-registration info capture into a UserEntity for
 * selfRegInfoCallBack. ERR_CODE is remapped after revertResult, and the user fields come from
 * fixed string keys.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.callback.OcrCallBack;
import cn.org.bjca.signet.component.core.enums.OcrOperType;

import java.util.Map;

class SelfRegInfoOcrAdapter extends OcrCallBack {
  final SignetSDKInstance sdkInstance;
  
  /**
   * Cast to SignetCallBack on delivery, so it must implement that interface.
   */
  final Context callback;
  
  SelfRegInfoOcrAdapter(SignetSDKInstance sdkInstance, Context context, OcrOperType ocrOperType, Context callback) {
    super(context, ocrOperType);
    this.sdkInstance = sdkInstance;
    this.callback = callback;
  }
  
  public void onOcrResult(Map<String, String> resultMap) {
    // ERR_CODE in the returned map must be present and non-null, or the test below throws before
    // any callback.
    resultMap = this.sdkInstance.revertResult(resultMap);
    // 0x14100001 is tested before otherError and wins over it.
    if (resultMap.get("ERR_CODE").equalsIgnoreCase("0x14100001")) {
      resultMap.put("ERR_CODE", "E0008");
    } else if (this.sdkInstance.otherError(resultMap)) {
      resultMap.put("ERR_CODE", "E0004");
    } 
    // Keys absent from the map give null through Map.get, and that null is passed to the setter.
    UserEntity userEntity = new UserEntity();
    userEntity.setStatus(resultMap.get("ERR_CODE"));
    userEntity.setMsg(resultMap.get("ERR_MSG"));
    userEntity.setMsspID(resultMap.get("USER_MSSPID"));
    userEntity.setUserIdCardNumber(resultMap.get("USER_ID_CARD_NUMBER"));
    userEntity.setUserName(resultMap.get("USER_NAME"));
    userEntity.setUserPhoneNumber(resultMap.get("USER_MOBILE"));
    ((SignetCallBack)this.callback).selfRegInfoCallBack(userEntity);
  }
}
