/*
 * Receives a document-info result and passes it through revertResult, then remaps one error code.
 * It copies status, URL, location, image, message and code into a DocInfoResultEntity tagged
 * getDocuInfoCallBack and sends it with sendResultBroadcast.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.DocuInfoResult;
import cn.org.bjca.signet.component.core.callback.DocuInfoCallBack;

/**
 * Only the no-local-certificate code is remapped, to E0003. There is no other-error check, and other codes
 * pass through as is.
 */
class DocuInfoForwarder extends DocuInfoCallBack {
    final SignetSDKInstance2 sdkInstance;
    final Context callbackContext;

    DocuInfoForwarder(SignetSDKInstance2 sdkInstance, Context callbackContext,
                      String mspID, String docuID, Context context) {
        super(callbackContext, mspID, docuID);
        this.sdkInstance = sdkInstance;
        // Keeps the last constructor argument, not the context handed to super; this is the
        // context the result is broadcast to.
        this.callbackContext = context;
    }

    @Override
    public void onGetDocuInfo(DocuInfoResult result) {
        DocuInfoResult re = sdkInstance.revertResult(result);
        // The error code must be non-null, or equalsIgnoreCase throws a NullPointerException
        // before anything is sent. The match ignores case, so 0X14300001 is remapped too.
        if (re.getErrCode().equalsIgnoreCase("0x14300001")) {
            re.setErrCode("E0003");
        }
        DocInfoResultEntity resultEntity = new DocInfoResultEntity();
        resultEntity.setDocuStatus(re.getDocuStatus());
        resultEntity.setDocuURL(re.getDocuURL());
        resultEntity.setLocation(re.getLocation());
        // The PNG base64 data-URI header is prepended whether or not the call succeeded, so
        // receivers get a ready data URI rather than bare base64.
        resultEntity.setPersionSingImage("data:image/png;base64," + re.getPersionSingImage());
        resultEntity.setMsg(re.getErrMsg()); //复用错误信息
        resultEntity.setStatus(re.getErrCode());
        resultEntity.setCallBackType("getDocuInfoCallBack");
        sdkInstance.sendResultBroadcast(callbackContext, resultEntity);
    }
}
