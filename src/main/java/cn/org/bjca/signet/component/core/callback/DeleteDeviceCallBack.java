/*
 * Packs a device-removal request and returns its outcome: getBundle sends request code 1066 with
 * the MSSP ID and device ID, and onSignetResult closes the dialog before handing the
 * SignetBaseResult stored in DeleteDeviceResultHolder to onDeleteDevice. Both methods are final,
 * so subclasses only supply the result handler.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.cache.DeleteDeviceResultHolder;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

public abstract class DeleteDeviceCallBack extends SignetBaseCallBack {

    private String msspID;
    private String deviceId;

    /**
     * @param context    上下文
     * @param msspID     业务号
     * @param deviceId   设备号
     */
    @Deprecated
    public DeleteDeviceCallBack(Context context, String msspID, String deviceId) {
        super(context);
        this.msspID = msspID;
        this.deviceId = deviceId;
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_REQ_CODE", 1066);
        bundle.putString("BUNDLE_KEY_MSSP_ID", msspID);
        bundle.putString("BUNDLE_KEY_DEVICE_ID", deviceId);
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        DialogHelper.dismissDialog();
        // The holder is read only after the dialog is dismissed, so onDeleteDevice runs with no
        // progress dialog from this request on screen.
        onDeleteDevice(DeleteDeviceResultHolder.getInstance().getResult());
    }

    /**
     * 删除设备结果回调
     */
    public abstract void onDeleteDevice(SignetBaseResult result);
}
