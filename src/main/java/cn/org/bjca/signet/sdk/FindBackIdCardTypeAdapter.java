/*
 * Handles a find-back result for a request built with two strings and an IdCardType. After
 * revertResult, any otherError case gets the code E0004. Status, message and MSSP id are then
 * delivered through findBackUserCallBack.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.enums.IdCardType;

class FindBackIdCardTypeAdapter extends FindBackUserCallBack {
  final SignetSDKInstance sdkInstance;
  
  /**
   * Cast to SignetCallBack on delivery, so the object given must implement that interface or a
   * ClassCastException follows.
   */
  final Context callback;
  
  FindBackIdCardTypeAdapter(SignetSDKInstance sdkInstance, Context context, String param, String extraParam, IdCardType idCardType, Context callback) {
    // The card type and both strings are passed straight to the core callback. Only the instance
    // and the callback target are kept here.
    super(context, param, extraParam, idCardType);
    this.sdkInstance = sdkInstance;
    this.callback = callback;
  }
  
  public void onFindBackResult(FindBackUserResult findBackResult) {
    findBackResult = this.sdkInstance.revertResult(findBackResult);
    // Whenever otherError holds, the code becomes E0004. Other codes reach findBackUserCallBack
    // unchanged, together with the MSSP id from the result.
    if (this.sdkInstance.otherError(findBackResult))
      findBackResult.setErrCode("E0004"); 
    ResultEntity resultEntity = new ResultEntity();
    resultEntity.setStatus(findBackResult.getErrCode());
    resultEntity.setMsg(findBackResult.getErrMsg());
    resultEntity.setMsspID(findBackResult.getMsspID());
    ((SignetCallBack)this.callback).findBackUserCallBack(resultEntity);
  }
}
