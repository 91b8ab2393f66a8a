/*
 * Adapts the core's enterprise seal total info into a ResultEntity for enterPriseSealCallBack,
 * holding the enterprise result info, message and status. The result is normalised through the
 * shared SDK instance before any field is read.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealTotalInfo;
import cn.org.bjca.signet.component.core.callback.EnterpriseSealTotalCallBack;

class EnterpriseSealTotalAdapter extends EnterpriseSealTotalCallBack {
  final SignetSDKInstance sdkInstance;
  
  /**
   * Cast to SignetCallBack when the result is delivered, so it must implement that interface.
   */
  final Context callback;
  
  EnterpriseSealTotalAdapter(SignetSDKInstance sdkInstance, Context context, String param, Context callback) {
    super(context, param);
    this.sdkInstance = sdkInstance;
    this.callback = callback;
  }
  
  /**
   * Only 0x14300001 is remapped, to E0003. Every other code from the revertResult result reaches
   * enterPriseSealCallBack unchanged as the status.
   */
  public void onEnterpriseSealTotal(EnterpriseSealTotalInfo sealTotalInfo) {
    sealTotalInfo = this.sdkInstance.revertResult(sealTotalInfo);
    // A null error code would throw here before any callback runs.
    if (sealTotalInfo.getErrCode().equalsIgnoreCase("0x14300001"))
      sealTotalInfo.setErrCode("E0003"); 
    ResultEntity resultEntity = new ResultEntity();
    resultEntity.setEnterPriseResultInfo(sealTotalInfo.getEnterPriseResultInfo());
    resultEntity.setMsg(sealTotalInfo.getErrMsg());
    resultEntity.setStatus(sealTotalInfo.getErrCode());
    ((SignetCallBack)this.callback).enterPriseSealCallBack(resultEntity);
  }
}
