/*
 * Requests overall enterprise seal information: getBundle sends request code 1062 with the MSSP
 * ID, and onSignetResult closes the progress dialog and forwards the EnterpriseSealTotalInfo kept
 * by EnterpriseSealTotalResultHolder to onEnterpriseSealTotal.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealTotalInfo;
import cn.org.bjca.signet.component.core.cache.EnterpriseSealTotalResultHolder;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

public abstract class EnterpriseSealTotalCallBack extends SignetBaseCallBack {

    private String msspID;

    /**
     * @param context 上下文
     * @param msspID  应用唯一ID（业务服务接入编号）
     */
    public EnterpriseSealTotalCallBack(Context context, String msspID) {
        super(context);
        this.msspID = msspID;
    }

    @Override
    public final Bundle getBundle() {
        // A fresh Bundle is built on each call, so two getBundle calls give two independent
        // bundles with the same contents.
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_REQ_CODE", 1062);
        bundle.putString("BUNDLE_KEY_MSSP_ID", msspID);
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        DialogHelper.dismissDialog();
        onEnterpriseSealTotal(EnterpriseSealTotalResultHolder.getInstance().getResult());
    }


    /**
     * 获取到企业印章总体信息的结果回调
     */
    public abstract void onEnterpriseSealTotal(EnterpriseSealTotalInfo result);
}
