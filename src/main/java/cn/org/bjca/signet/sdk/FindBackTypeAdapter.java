/*
 * Delivers the result of a find-back built from a FindBackType. The result goes through
 * revertResult, an otherError case turns its code into E0004, and status, message and MSSP id go
 * to findBackUserCallBack.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.enums.FindBackType;

class FindBackTypeAdapter extends FindBackUserCallBack {
  final SignetSDKInstance sdkInstance;
  
  /**
   * Must implement SignetCallBack, since the delivery step casts it to that type.
   */
  final Context callback;
  
  FindBackTypeAdapter(SignetSDKInstance sdkInstance, Context context, FindBackType findBackType, Context callback) {
    // Only the context and the find-back type reach the core callback.
    super(context, findBackType);
    this.sdkInstance = sdkInstance;
    this.callback = callback;
  }
  
  public void onFindBackResult(FindBackUserResult findBackResult) {
    findBackResult = this.sdkInstance.revertResult(findBackResult);
    // E0004 replaces the code whenever otherError holds. Otherwise the code is kept. The MSSP id
    // comes from the result.
    if (this.sdkInstance.otherError(findBackResult))
      findBackResult.setErrCode("E0004"); 
    ResultEntity resultEntity = new ResultEntity();
    resultEntity.setStatus(findBackResult.getErrCode());
    resultEntity.setMsg(findBackResult.getErrMsg());
    resultEntity.setMsspID(findBackResult.getMsspID());
    ((SignetCallBack)this.callback).findBackUserCallBack(resultEntity);
  }
}
