/*
 * Requests a document's details: getBundle sends request code 1063 with the document ID and MSSP
 * ID, and onSignetResult closes the progress dialog and passes the DocuInfoResult kept in
 * DocuInfoResultHolder to onGetDocuInfo.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.DocuInfoResult;
import cn.org.bjca.signet.component.core.cache.DocuInfoResultHolder;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

public abstract class DocuInfoCallBack extends SignetBaseCallBack {

    /**
     * Both values are stored exactly as given, including null, and go straight into the keys
     * BUNDLE_KEY_MSSP_ID and BUNDLE_KEY_DOCU_ID.
     */
    private String msspID, docuId;

    /**
     * @param context 上下文
     * @param msspID  应用唯一ID（业务服务接入编号）
     * @param docuID  文档ID
     */
    public DocuInfoCallBack(Context context, String msspID, String docuID) {
        super(context);
        this.msspID = msspID;
        this.docuId = docuID;
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_REQ_CODE", 1063);
        bundle.putString("BUNDLE_KEY_DOCU_ID", docuId);
        bundle.putString("BUNDLE_KEY_MSSP_ID", msspID);
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        DialogHelper.dismissDialog();
        onGetDocuInfo(DocuInfoResultHolder.getInstance().getResult());
    }


    /**
     * 获取到文档信息的结果回调
     */
    public abstract void onGetDocuInfo(DocuInfoResult result);
}
