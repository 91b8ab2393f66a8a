/*
 * Turns fingerprint sign-in on or off for one MSSP ID: getBundle sends request code 1031 for
 * ENABLE_FINGER and 1032 for any other SetFingerOperType, and onSignetResult closes the dialog and
 * passes a SignetBaseResult to onSetFingerResult.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.enums.SetFingerOperType;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

public abstract class SetFingerCallBack extends SignetBaseCallBack {

    private String msspID;
    private SetFingerOperType operType;

    /**
     * Private, so a subclass can only chain to the three-argument constructor.
     */
    private SetFingerCallBack(Context context) {
        super(context);
    }

    public SetFingerCallBack(Context context, String msspID, SetFingerOperType operType) {
        super(context);
        this.msspID = msspID;
        this.operType = operType;
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_MSSP_ID", msspID);
        // A null operType is not ENABLE_FINGER, so it also yields 1032.
        bundle.putInt("BUNDLE_KEY_REQ_CODE", operType == SetFingerOperType.ENABLE_FINGER ? 1031 : 1032);
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        DialogHelper.dismissDialog();
        // The result is built by SessionCache.buildResult() rather than taken from a result holder.
        onSetFingerResult(SessionCache.buildResult());
    }

    /**
     * 设置指纹的结果回调
     */
    public abstract void onSetFingerResult(SignetBaseResult result);
}
