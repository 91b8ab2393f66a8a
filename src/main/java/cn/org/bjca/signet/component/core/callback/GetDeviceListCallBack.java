/*
 * Requests the list of bound devices for an MSSP ID: getBundle sends request code 1065, and
 * onSignetResult closes the progress dialog and passes the BindDeviceListResult from
 * GetDeviceListResultHolder to onGetDeviceList.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.BindDeviceListResult;
import cn.org.bjca.signet.component.core.cache.GetDeviceListResultHolder;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

public abstract class GetDeviceListCallBack extends SignetBaseCallBack {

    private String msspID;

    /**
     * @param context 上下文
     * @param msspID  业务号
     */
    @Deprecated
    public GetDeviceListCallBack(Context context, String msspID) {
        super(context);
        this.msspID = msspID;
    }

    /**
     * Both overrides are final, so onGetDeviceList is the only extension point; the deprecated
     * constructor still fills the only field this method reads.
     */
    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_REQ_CODE", 1065);
        bundle.putString("BUNDLE_KEY_MSSP_ID", msspID);
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        DialogHelper.dismissDialog();
        onGetDeviceList(GetDeviceListResultHolder.getInstance().getResult());
    }

    /**
     * 查询设备列表结果回调
     */
    public abstract void onGetDeviceList(BindDeviceListResult result);
}
