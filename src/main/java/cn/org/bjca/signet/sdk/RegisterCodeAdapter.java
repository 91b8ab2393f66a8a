/*
 * Delivers a registration result to registerCallBack. After revertResult, 0x14100001 becomes
 * E0008; otherwise an otherError case becomes E0004. The status, message and MSSP id from the
 * result are then sent.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;

class RegisterCodeAdapter extends RegisterCallBack {
  final SignetSDKInstance sdkInstance;
  
  /**
   * Cast to SignetCallBack on delivery, so it must implement that interface.
   */
  final Context callback;
  
  RegisterCodeAdapter(SignetSDKInstance sdkInstance, Context context, Context callback) {
    // Only the context reaches the core callback; no request parameters are passed.
    super(context);
    this.sdkInstance = sdkInstance;
    this.callback = callback;
  }
  
  public void onRegisterResult(RegisterResult registerResult) {
    registerResult = this.sdkInstance.revertResult(registerResult);
    // Tested before otherError, so 0x14100001 reports E0008 rather than E0004.
    if (registerResult.getErrCode().equalsIgnoreCase("0x14100001")) {
      registerResult.setErrCode("E0008");
    } else if (this.sdkInstance.otherError(registerResult)) {
      registerResult.setErrCode("E0004");
    } 
    ResultEntity resultEntity = new ResultEntity();
    resultEntity.setStatus(registerResult.getErrCode());
    resultEntity.setMsg(registerResult.getErrMsg());
    resultEntity.setMsspID(registerResult.getMsspID());
    ((SignetCallBack)this.callback).registerCallBack(resultEntity);
  }
}
