/*
 * Adapts enterprise seal base info from the core layer into a ResultEntity for
 * enterPriseSealSingleCallBack. The result goes through revertResult first, and 0x14300001 becomes
 * E0003. The seal list, enterprise name, message and code are then copied across.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealBaseInfo;
import cn.org.bjca.signet.component.core.callback.EnterpriseSealBaseCallBack;

class EnterpriseSealBaseAdapter extends EnterpriseSealBaseCallBack {
  final SignetSDKInstance sdkInstance;
  
  /**
   * Must also implement SignetCallBack, because delivery casts it to that type.
   */
  final Context callback;
  
  EnterpriseSealBaseAdapter(SignetSDKInstance sdkInstance, Context context, String param, Context callback) {
    super(context, param);
    this.sdkInstance = sdkInstance;
    this.callback = callback;
  }
  
  public void onGetEnterpriseSealBase(EnterpriseSealBaseInfo sealBaseInfo) {
    sealBaseInfo = this.sdkInstance.revertResult(sealBaseInfo);
    // getErrCode must be non-null here, or equalsIgnoreCase throws before any callback runs.
    if (sealBaseInfo.getErrCode().equalsIgnoreCase("0x14300001"))
      sealBaseInfo.setErrCode("E0003"); 
    ResultEntity resultEntity = new ResultEntity();
    resultEntity.setEnterpriseSeal(sealBaseInfo.getList());
    resultEntity.setEnterpriseName(sealBaseInfo.getEnterpriseName());
    resultEntity.setMsg(sealBaseInfo.getErrMsg());
    resultEntity.setStatus(sealBaseInfo.getErrCode());
    ((SignetCallBack)this.callback).enterPriseSealSingleCallBack(resultEntity);
  }
}
