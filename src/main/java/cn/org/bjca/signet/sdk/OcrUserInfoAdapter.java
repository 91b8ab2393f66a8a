/*
 * Converts the string map from an OCR operation into a UserEntity for selfRegInfoCallBack. After
 * revertResult, the map's ERR_CODE may be remapped. Status, message, MSSP id, ID card number, name
 * and mobile number are then read from fixed keys.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.callback.OcrCallBack;
import cn.org.bjca.signet.component.core.enums.OcrOperType;

import java.util.Map;

class OcrUserInfoAdapter extends OcrCallBack {
  final SignetSDKInstance sdkInstance;
  
  /**
   * Cast to SignetCallBack on delivery, so it must implement that interface.
   */
  final Context callback;
  
  OcrUserInfoAdapter(SignetSDKInstance sdkInstance, Context context, OcrOperType ocrOperType, Context callback) {
    super(context, ocrOperType);
    this.sdkInstance = sdkInstance;
    this.callback = callback;
  }
  
  /**
   * Unlike the self-registration adapters, there is no otherError check. Only 0x14100001 is
   * remapped, and every other code reaches the caller unchanged. ERR_CODE must be present.
   */
  public void onOcrResult(Map<String, String> resultMap) {
    resultMap = this.sdkInstance.revertResult(resultMap);
    if (resultMap.get("ERR_CODE").equalsIgnoreCase("0x14100001"))
      resultMap.put("ERR_CODE", "E0008"); 
    // Map.get returns null for any missing key other than ERR_CODE, and that null is what the
    // matching setter receives.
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
