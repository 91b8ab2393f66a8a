package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.callback.SetFingerCallBack;
import cn.org.bjca.signet.component.core.enums.SetFingerOperType;

class SetFingerResultAdapter extends SetFingerCallBack {
  final SignetSDKInstance sdkInstance;
  
  final Context callback;
  
  SetFingerResultAdapter(SignetSDKInstance sdkInstance, Context context, String param, SetFingerOperType operType, Context callback) {
    super(context, param, operType);
    this.sdkInstance = sdkInstance;
    this.callback = callback;
  }
  
  public void onSetFingerResult(SignetBaseResult baseResult) {
    // No cast is needed, since the revertResult result is assigned straight to SignetBaseResult.
    // Only 0x14200004 is remapped, to E0009; other codes pass through unchanged.
    baseResult = this.sdkInstance.revertResult(baseResult);
    if (baseResult.getErrCode().equalsIgnoreCase("0x14200004"))
      baseResult.setErrCode("E0009"); 
    ResultEntity resultEntity = new ResultEntity();
    resultEntity.setStatus(baseResult.getErrCode());
    resultEntity.setMsg(baseResult.getErrMsg());
    ((SignetCallBack)this.callback).setFingerCallBack(resultEntity);
  }
}
