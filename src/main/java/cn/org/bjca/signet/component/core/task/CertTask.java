/*
 * Starts anonymous-user registration with an auth code and user id taken from the Bundle.
 * PinCertTask.precheck completes the request with app id, version and device info, posts it to
 * m2/regwithauthcode and records the returned user; 2023 is sent only if it returns without
 * throwing.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.PrecheckRequest;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

/**
 * 匿名用户凭授权码注册（m2/regwithauthcode），通过后发 2023 进入活体检测或激活页面
 */
public class CertTask implements Runnable {

    private Context context;
    private Handler handler;
    private Bundle args;

    public CertTask(Context context, Handler handler, Bundle args) {
        this.context = context;
        this.handler = handler;
        this.args = args;
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            PrecheckRequest request = new PrecheckRequest();
            request.setOperType("ActiveAnonyUser");
            // Bundle.getString gives null for a missing key, and that null is sent unchanged.
            request.setAuthCode(args.getString("BUNDLE_KEY_ANONYMOUS_AUTHCODE"));
            request.setUserId(args.getString("BUNDLE_KEY_ANONYMOUS_ID"));
            PinCertTask.precheck(context, "m2/regwithauthcode", request);
            CertFileUtil.sendMessage(2023, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
