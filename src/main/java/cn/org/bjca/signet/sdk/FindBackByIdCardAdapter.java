/*
 * Reports the outcome of finding back a user by ID card. The core callback is built with the card
 * type. onFindBackResult normalises the result and maps any otherError case to E0004. It then
 * sends the status, message and MSSP id to findBackUserCallBack.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.enums.IdCardType;

class FindBackByIdCardAdapter extends FindBackUserCallBack {
  final SignetSDKInstance sdkInstance;
  
  /**
   * Must implement SignetCallBack. The delivery step casts it and throws ClassCastException
   * otherwise.
   */
  final Context callback;
  
  FindBackByIdCardAdapter(SignetSDKInstance sdkInstance, Context context, String param, String extraParam, IdCardType idCardType, Context callback) {
    // The card type and both strings go to the core callback unchanged. This class keeps only the
    // instance and the callback target.
    super(context, param, extraParam, idCardType);
    this.sdkInstance = sdkInstance;
    this.callback = callback;
  }
  
  public void onFindBackResult(FindBackUserResult findBackResult) {
    findBackResult = this.sdkInstance.revertResult(findBackResult);
    // No specific code is checked first, so whenever otherError holds the status is E0004. The
    // MSSP id is taken from the result.
    if (this.sdkInstance.otherError(findBackResult))
      findBackResult.setErrCode("E0004"); 
    ResultEntity resultEntity = new ResultEntity();
    resultEntity.setStatus(findBackResult.getErrCode());
    resultEntity.setMsg(findBackResult.getErrMsg());
    resultEntity.setMsspID(findBackResult.getMsspID());
    ((SignetCallBack)this.callback).findBackUserCallBack(resultEntity);
  }
}
