/*
 * Builds a registration request and returns its RegisterResult. Each constructor fixes
 * requestCode: 1003 with no arguments, 1005 for an activation code, 1050 for an MSSP ID, 1020 for
 * an anonymous user ID and auth code, and 2201 when a certificate PIN is given. getBundle writes
 * the fields for that code into one Bundle kept on the object, and onSignetResult closes the
 * dialog and forwards the result from RegisterResultHolder.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.cache.RegisterResultHolder;
import cn.org.bjca.signet.component.core.enums.RegisterType;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

public abstract class RegisterCallBack extends SignetBaseCallBack {

    private int requestCode;
    private String activeCode, msspID, userId, userAuthCode, userPin;
    /**
     * Created by the instance initializer and reused, so repeated getBundle calls put the same
     * keys into the same Bundle.
     */
    private Bundle bundle;

    {
        bundle = new Bundle();
    }

    /**
     * @param context 上下文
     */
    public RegisterCallBack(Context context) {
        super(context);
        requestCode = 1003;
    }

    /**
     * @param context     上下文
     * @param activeCode  激活码
     * @param registerType 注册类型
     */
    public RegisterCallBack(Context context, String activeCode, RegisterType registerType) {
        super(context);
        // The string argument is read as an activation code for COORDINATE and as an MSSP ID for
        // OFFLINE; any other RegisterType leaves requestCode at its default of 0.
        if (registerType == RegisterType.COORDINATE) {
            this.activeCode = activeCode;
            requestCode = 1005;
        }

        if (registerType == RegisterType.OFFLINE) {
            this.msspID = activeCode;
            requestCode = 1050;
        }
    }

    /**
     * @param context    上下文
     * @param activeCode 激活码
     * @param userPin    用户证书口令
     */
    public RegisterCallBack(Context context, String activeCode,  RegisterType registerType, String userPin) {
        super(context);
        this.activeCode = activeCode;
        this.userPin = userPin;
        requestCode = 2201;
    }

    /**
     * @param context    上下文
     * @param activeCode 激活码
     */
    @Deprecated
    public RegisterCallBack(Context context, String activeCode) {
        super(context);
        this.activeCode = activeCode;
        requestCode = 1005;
    }

    /**
     * @param context      上下文
     * @param userAuthCode 匿名用户授权码
     * @param userId       匿名用户ID
     */
    @Deprecated
    public RegisterCallBack(Context context, String userAuthCode, String userId) {
        super(context);
        requestCode = 1020;
        this.userAuthCode = userAuthCode;
        this.userId = userId;
    }


    /**
     * @param msspID      业务号
     * @param context     上下文
     */
    @Deprecated
    public RegisterCallBack(String msspID, Context context) {
        super(context);
        this.msspID = msspID;
        requestCode = 1050;
    }

    @Override
    public final Bundle getBundle() {
        bundle.putInt("BUNDLE_KEY_REQ_CODE", requestCode);
        // This is a separate if, not part of the chain below, so a 2201 request also reaches the
        // final else and gets a BUNDLE_KEY_MSSP_ID entry.
        if (requestCode == 2201) {
            bundle.putString("BUNDLE_KEY_ACTIVE_CODE", this.activeCode);
            bundle.putString("BUNDLE_KEY_GEN_CERT_PIN", this.userPin);
        }
        if (requestCode == 1005) {
            bundle.putString("BUNDLE_KEY_ACTIVE_CODE", this.activeCode);
        } else if (requestCode == 1020) {
            bundle.putString("BUNDLE_KEY_ANONYMOUS_ID", this.userId);
            bundle.putString("BUNDLE_KEY_ANONYMOUS_AUTHCODE", this.userAuthCode);
        } else {
            bundle.putString("BUNDLE_KEY_MSSP_ID", this.msspID);
        }
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        DialogHelper.dismissDialog();
        onRegisterResult(RegisterResultHolder.getInstance().getResult());
    }

    /**
     * 注册结果回调
     */
    public abstract void onRegisterResult(RegisterResult result);
}
