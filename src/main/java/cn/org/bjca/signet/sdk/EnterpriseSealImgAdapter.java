/*
 * Delivers an enterprise seal image result to enterPriseSealImageSingleCallBack. It applies
 * revertResult and the 0x14300001 to E0003 remap, and wraps the image as a PNG data URI.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealImg;
import cn.org.bjca.signet.component.core.callback.EnterpriseSealImgCallBack;

class EnterpriseSealImgAdapter extends EnterpriseSealImgCallBack {
  final SignetSDKInstance sdkInstance;
  
  /**
   * Must implement SignetCallBack, since delivery casts it.
   */
  final Context callback;
  
  EnterpriseSealImgAdapter(SignetSDKInstance sdkInstance, Context context, String param, String extraParam, Context callback) {
    super(context, param, extraParam);
    this.sdkInstance = sdkInstance;
    this.callback = callback;
  }
  
  public void onGetEnterpriseSealImgResult(EnterpriseSealImg sealImg) {
    sealImg = this.sdkInstance.revertResult(sealImg);
    if (sealImg.getErrCode().equalsIgnoreCase("0x14300001"))
      sealImg.setErrCode("E0003"); 
    ResultEntity resultEntity = new ResultEntity();
    // Prefixing the base64 text makes a PNG data URI. A null image still concatenates, giving the
    // prefix plus the word null.
    resultEntity.setEnterpriseImage("data:image/png;base64," + sealImg.getEnterpriseImage());
    resultEntity.setMsg(sealImg.getErrMsg());
    resultEntity.setStatus(sealImg.getErrCode());
    ((SignetCallBack)this.callback).enterPriseSealImageSingleCallBack(resultEntity);
  }
}
