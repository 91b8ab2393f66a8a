/*
 * Requests basic enterprise seal information for one MSSP ID: getBundle sends request code 1061,
 * and onSignetResult closes the dialog and forwards the EnterpriseSealBaseInfo from
 * EnterpriseSealBaseResultHolder to onGetEnterpriseSealBase.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealBaseInfo;
import cn.org.bjca.signet.component.core.cache.EnterpriseSealBaseResultHolder;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

public abstract class EnterpriseSealBaseCallBack extends SignetBaseCallBack {

    private String msspID;

    /**
     * @param context 上下文
     * @param msspID  应用唯一ID（业务服务接入编号）
     */
    public EnterpriseSealBaseCallBack(Context context, String msspID) {
        super(context);
        this.msspID = msspID;
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_REQ_CODE", 1061);
        bundle.putString("BUNDLE_KEY_MSSP_ID", msspID);
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        DialogHelper.dismissDialog();
        // The result is read from the singleton EnterpriseSealBaseResultHolder, not from any field
        // of this callback, so this object contributes nothing to the request beyond its bundle.
        onGetEnterpriseSealBase(EnterpriseSealBaseResultHolder.getInstance().getResult());
    }


    /**
     * 获取到印章基本信息的结果回调
     */
    public abstract void onGetEnterpriseSealBase(EnterpriseSealBaseInfo result);
}
