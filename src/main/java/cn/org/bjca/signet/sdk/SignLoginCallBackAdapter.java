/*
 * Turns the login result of a signing login into a ResultEntity for loginCallBack. After
 * revertResult, 0x14300001 becomes E0003, or an otherError case becomes E0001. The certificate and
 * every signed item are then copied out, with the MSSP id given at construction.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.callback.LoginCallBack;

import java.util.ArrayList;
import java.util.List;

class SignLoginCallBackAdapter extends LoginCallBack {
  final SignetSDKInstance sdkInstance;
  
  /**
   * Copied into the entity as its MSSP id.
   */
  final String msspId;
  
  /**
   * Must implement SignetCallBack, since delivery casts it.
   */
  final Context callback;
  
  SignLoginCallBackAdapter(SignetSDKInstance sdkInstance, Context context, String param, String extraParam, String msspId, Context callback) {
    // The context and both strings go to the core callback. This class keeps only the instance,
    // the MSSP id and the callback target.
    super(context, param, extraParam);
    this.sdkInstance = sdkInstance;
    this.msspId = msspId;
    this.callback = callback;
  }
  
  public void onLoginResult(LoginResult loginResult) {
    loginResult = this.sdkInstance.revertResult(loginResult);
    // The object returned by revertResult replaces the input and is the one remapped. getErrCode()
    // must be non-null here. Because this code is tested first, otherError is not consulted when
    // it matches.
    if (loginResult.getErrCode().equalsIgnoreCase("0x14300001")) {
      loginResult.setErrCode("E0003");
    } else if (this.sdkInstance.otherError(loginResult)) {
      loginResult.setErrCode("E0001");
    } 
    ResultEntity resultEntity = new ResultEntity();
    resultEntity.setStatus(loginResult.getErrCode());
    resultEntity.setMsg(loginResult.getErrMsg());
    resultEntity.setMsspID(this.msspId);
    resultEntity.setCert(loginResult.getCert());
    // Remains null when the sign data is null or empty, so the app receives null rather than an
    // empty list.
    List<SignDataReturnInfo> arrayList = null;
    if (loginResult.getSignDataInfos() != null && loginResult.getSignDataInfos().size() > 0) {
      arrayList = new ArrayList<SignDataReturnInfo>();
      for (int i = 0; i < loginResult.getSignDataInfos().size(); i++) {
        SignDataInfos signDataInfos = loginResult.getSignDataInfos().get(i);
        SignDataReturnInfo signDataReturnInfo = new SignDataReturnInfo();
        signDataReturnInfo.setBusinessId(signDataInfos.getBusinessId());
        // Each entry repeats the login's single certificate.
        signDataReturnInfo.setCert(loginResult.getCert());
        signDataReturnInfo.setSignature(signDataInfos.getSignature());
        signDataReturnInfo.setSignDataJobID(signDataInfos.getSignDataJobID());
        arrayList.add(signDataReturnInfo);
      } 
    } 
    resultEntity.setSignDatas(arrayList);
    // Only a single item also fills signData. For example, two items give a two-entry list and no
    // signData, while one item gives both.
    if (loginResult.getSignDataInfos() != null && loginResult.getSignDataInfos().size() == 1)
      resultEntity.setSignData(loginResult.getSignDataInfos().get(0).getSignature()); 
    ((SignetCallBack)this.callback).loginCallBack(resultEntity);
  }
}
