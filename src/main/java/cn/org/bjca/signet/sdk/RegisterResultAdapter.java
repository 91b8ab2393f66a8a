/*
 * Maps a registration result into a ResultEntity for registerCallBack after revertResult. Any
 * otherError case has its code replaced with E0004, and the message and MSSP id are copied from
 * the result.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;

class RegisterResultAdapter extends RegisterCallBack {
  final SignetSDKInstance sdkInstance;
  
  /**
   * Must implement SignetCallBack, or the delivery cast throws ClassCastException.
   */
  final Context callback;
  
  RegisterResultAdapter(SignetSDKInstance sdkInstance, Context context, String param, Context callback) {
    super(context, param);
    this.sdkInstance = sdkInstance;
    this.callback = callback;
  }
  
  public void onRegisterResult(RegisterResult registerResult) {
    registerResult = this.sdkInstance.revertResult(registerResult);
    // No specific code is checked first. Whenever otherError holds, the status becomes E0004.
    if (this.sdkInstance.otherError(registerResult))
      registerResult.setErrCode("E0004"); 
    ResultEntity resultEntity = new ResultEntity();
    // The status is read after the remap, so it shows E0004 whenever that applied.
    resultEntity.setStatus(registerResult.getErrCode());
    resultEntity.setMsg(registerResult.getErrMsg());
    resultEntity.setMsspID(registerResult.getMsspID());
    ((SignetCallBack)this.callback).registerCallBack(resultEntity);
  }
}
