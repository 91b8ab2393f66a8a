/*
 * Requests a login and returns its LoginResult. The two constructors choose the request code: 1001
 * when a sign ID is given, 1009 when only the MSSP ID is. getBundle writes the code, MSSP ID and
 * sign ID every time, and onSignetResult closes the dialog and forwards the result from
 * LoginResultHolder to onLoginResult.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.cache.LoginResultHolder;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

public abstract class LoginCallBack extends SignetBaseCallBack {

    private int requestCode;
    private String msspID;
    private String signId;

    /**
     * @param context 上下文
     * @param msspID  业务码
     * @param signId  签名ID
     */
    public LoginCallBack(Context context, String msspID, String signId) {
        super(context);
        this.msspID = msspID;
        this.signId = signId;
        requestCode = 1001;
    }

    /**
     * @param context 上下文
     * @param msspID  业务码
     */
    public LoginCallBack(Context context, String msspID) {
        super(context);
        this.msspID = msspID;
        requestCode = 1009;
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_REQ_CODE", requestCode);
        bundle.putString("BUNDLE_KEY_MSSP_ID", msspID);
        // With the 1009 constructor signId is never assigned, so this key is written with a null
        // value.
        bundle.putString("BUNDLE_KEY_SIGN_ID", signId);
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        DialogHelper.dismissDialog();
        onLoginResult(LoginResultHolder.getInstance().getResult());
    }


    /**
     * 登录结果回调
     */
    public abstract void onLoginResult(LoginResult result);
}
