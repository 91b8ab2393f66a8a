/*
 * Adapts a document-info result from the core callback for the app. The result goes through
 * revertResult first, and code 0x14300001 is remapped to E0003. The fields are then copied into a
 * DocInfoResultEntity, which is passed to getDocuInfoCallBack.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.DocuInfoResult;
import cn.org.bjca.signet.component.core.callback.DocuInfoCallBack;

class DocuInfoAdapter extends DocuInfoCallBack {
  final SignetSDKInstance sdkInstance;
  
  /**
   * Stored as a Context, but it is cast to SignetCallBack on delivery, so the object passed in
   * must implement that interface or a ClassCastException is thrown.
   */
  final Context callback;
  
  DocuInfoAdapter(SignetSDKInstance sdkInstance, Context context, String param, String extraParam, Context callback) {
    super(context, param, extraParam);
    this.sdkInstance = sdkInstance;
    this.callback = callback;
  }
  
  public void onGetDocuInfo(DocuInfoResult docuInfoResult) {
    docuInfoResult = this.sdkInstance.revertResult(docuInfoResult);
    if (docuInfoResult.getErrCode().equalsIgnoreCase("0x14300001"))
      docuInfoResult.setErrCode("E0003"); 
    DocInfoResultEntity docInfoResultEntity = new DocInfoResultEntity();
    docInfoResultEntity.setDocuStatus(docuInfoResult.getDocuStatus());
    docInfoResultEntity.setDocuURL(docuInfoResult.getDocuURL());
    docInfoResultEntity.setLocation(docuInfoResult.getLocation());
    // The prefix makes the base64 signature image a PNG data URI. A null image still concatenates,
    // giving the prefix followed by the text null.
    docInfoResultEntity.setPersionSingImage("data:image/png;base64," + docuInfoResult.getPersionSingImage());
    docInfoResultEntity.setMsg(docuInfoResult.getErrMsg());
    docInfoResultEntity.setStatus(docuInfoResult.getErrCode());
    ((SignetCallBack)this.callback).getDocuInfoCallBack(docInfoResultEntity);
  }
}
