package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;

class RegisterWithMsspAdapter extends RegisterCallBack {
  final SignetSDKInstance sdkInstance;
  
  final Context callback;
  
  RegisterWithMsspAdapter(SignetSDKInstance sdkInstance, Context context, String param, String extraParam, Context callback) {
    super(context, param, extraParam);
    this.sdkInstance = sdkInstance;
    this.callback = callback;
  }
  
  public void onRegisterResult(RegisterResult registerResult) {
    registerResult = this.sdkInstance.revertResult(registerResult);
    // Whenever otherError holds, the status becomes E0004. The MSSP id comes from the result, and
    // delivery shares registerCallBack with the other register adapters.
    if (this.sdkInstance.otherError(registerResult))
      registerResult.setErrCode("E0004"); 
    ResultEntity resultEntity = new ResultEntity();
    resultEntity.setStatus(registerResult.getErrCode());
    resultEntity.setMsg(registerResult.getErrMsg());
    resultEntity.setMsspID(registerResult.getMsspID());
    ((SignetCallBack)this.callback).registerCallBack(resultEntity);
  }
}
