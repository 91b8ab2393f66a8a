/*
 * Turns the login result of a QR login into a ResultEntity for qrLoginCallBack. The result passes
 * through revertResult, then its error code is remapped. The certificate and each signed item are
 * copied out, and the MSSP id is the one supplied at construction.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.callback.LoginCallBack;

import java.util.ArrayList;
import java.util.List;

class QrLoginCallBackAdapter extends LoginCallBack {
  final SignetSDKInstance sdkInstance;
  
  /**
   * Supplied by the caller and copied into the entity as its MSSP id.
   */
  final String msspId;
  
  /**
   * Must implement SignetCallBack, since delivery casts it.
   */
  final Context callback;
  
  QrLoginCallBackAdapter(SignetSDKInstance sdkInstance, Context context, String param, String msspId, Context callback) {
    super(context, param);
    this.sdkInstance = sdkInstance;
    this.msspId = msspId;
    this.callback = callback;
  }
  
  public void onLoginResult(LoginResult loginResult) {
    loginResult = this.sdkInstance.revertResult(loginResult);
    // Both specific codes are tested before otherError, so either one keeps its own status instead
    // of becoming E0001.
    if (loginResult.getErrCode().equalsIgnoreCase("0x14300001")) {
      loginResult.setErrCode("E0003");
    } else if (loginResult.getErrCode().equalsIgnoreCase("0x14100001")) {
      loginResult.setErrCode("E0008");
    } else if (this.sdkInstance.otherError(loginResult)) {
      loginResult.setErrCode("E0001");
    } 
    ResultEntity resultEntity = new ResultEntity();
    resultEntity.setStatus(loginResult.getErrCode());
    resultEntity.setMsg(loginResult.getErrMsg());
    resultEntity.setMsspID(this.msspId);
    resultEntity.setCert(loginResult.getCert());
    // Stays null when the result has no sign data or an empty list, so the app then sees null
    // rather than an empty list.
    List<SignDataReturnInfo> arrayList = null;
    if (loginResult.getSignDataInfos() != null && loginResult.getSignDataInfos().size() > 0) {
      arrayList = new ArrayList<SignDataReturnInfo>();
      for (int i = 0; i < loginResult.getSignDataInfos().size(); i++) {
        SignDataInfos signDataInfos = loginResult.getSignDataInfos().get(i);
        SignDataReturnInfo signDataReturnInfo = new SignDataReturnInfo();
        signDataReturnInfo.setBusinessId(signDataInfos.getBusinessId());
        // Every entry carries the one certificate of the login result, not a per-item certificate.
        signDataReturnInfo.setCert(loginResult.getCert());
        signDataReturnInfo.setSignature(signDataInfos.getSignature());
        signDataReturnInfo.setSignDataJobID(signDataInfos.getSignDataJobID());
        arrayList.add(signDataReturnInfo);
      } 
    } 
    resultEntity.setSignDatas(arrayList);
    // signData is set only when exactly one item exists. For example, three items give a
    // three-entry list and no signData, while one item gives a one-entry list and a signData equal
    // to its signature.
    if (loginResult.getSignDataInfos() != null && loginResult.getSignDataInfos().size() == 1)
      resultEntity.setSignData(loginResult.getSignDataInfos().get(0).getSignature()); 
    ((SignetCallBack)this.callback).qrLoginCallBack(resultEntity);
  }
}
