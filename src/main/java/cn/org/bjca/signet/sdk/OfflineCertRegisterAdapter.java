/*
 * Finishes an offline certificate request. The register result is normalised, and 0x14300001
 * becomes E0003; otherwise any otherError case becomes E0012. A ResultEntity then goes to
 * reqOfflineCertCallBack.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;

class OfflineCertRegisterAdapter extends RegisterCallBack {
  final SignetSDKInstance sdkInstance;
  
  /**
   * Supplied by the caller, and used as the entity's MSSP id instead of anything read from the
   * result.
   */
  final String msspId;
  
  final Context callback;
  
  OfflineCertRegisterAdapter(SignetSDKInstance sdkInstance, String param, Context context, String msspId, Context callback) {
    super(param, context);
    this.sdkInstance = sdkInstance;
    this.msspId = msspId;
    this.callback = callback;
  }
  
  public void onRegisterResult(RegisterResult registerResult) {
    registerResult = this.sdkInstance.revertResult(registerResult);
    // The specific code is tested first, so it keeps E0003 even when otherError would also hold.
    if (registerResult.getErrCode().equalsIgnoreCase("0x14300001")) {
      registerResult.setErrCode("E0003");
    } else if (this.sdkInstance.otherError(registerResult)) {
      registerResult.setErrCode("E0012");
    } 
    ResultEntity resultEntity = new ResultEntity();
    resultEntity.setStatus(registerResult.getErrCode());
    resultEntity.setMsg(registerResult.getErrMsg());
    resultEntity.setMsspID(this.msspId);
    ((SignetCallBack)this.callback).reqOfflineCertCallBack(resultEntity);
  }
}
