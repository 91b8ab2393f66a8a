/*
 * Reports the result of a find-back started with a FindBackType. The result is passed through
 * revertResult, and the otherError check may replace its code with E0004. A ResultEntity carrying
 * status, message and MSSP id then goes to findBackUserCallBack.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.enums.FindBackType;

class FindBackByTypeAdapter extends FindBackUserCallBack {
  final SignetSDKInstance sdkInstance;
  
  /**
   * Must also implement SignetCallBack, because delivery casts it to that type.
   */
  final Context callback;
  
  FindBackByTypeAdapter(SignetSDKInstance sdkInstance, Context context, FindBackType findBackType, Context callback) {
    // Only the context and the find-back type reach the core callback; no request strings are
    // passed.
    super(context, findBackType);
    this.sdkInstance = sdkInstance;
    this.callback = callback;
  }
  
  public void onFindBackResult(FindBackUserResult findBackResult) {
    findBackResult = this.sdkInstance.revertResult(findBackResult);
    // Whenever otherError holds, the status is E0004. No other code is remapped, and the MSSP id
    // is read from the result.
    if (this.sdkInstance.otherError(findBackResult))
      findBackResult.setErrCode("E0004"); 
    ResultEntity resultEntity = new ResultEntity();
    resultEntity.setStatus(findBackResult.getErrCode());
    resultEntity.setMsg(findBackResult.getErrMsg());
    resultEntity.setMsspID(findBackResult.getMsspID());
    ((SignetCallBack)this.callback).findBackUserCallBack(resultEntity);
  }
}
