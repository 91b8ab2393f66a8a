/*
 * Starts account recovery from the name, card number, card type and organisation given in the
 * Bundle. PinCertTask.precheck completes the request with app id, version and device info, posts
 * it to m2/regwithuseraccount and records the returned user as current. 2023 follows only when it
 * returns normally; any SignetException goes to sendError.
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
 * 按姓名与证件号找回用户（m2/regwithuseraccount），通过后发 2023 进入活体检测或激活页面
 */
public class GenCertTask implements Runnable {

    private Context context;
    private Handler handler;
    private Bundle args;

    public GenCertTask(Context context, Handler handler, Bundle args) {
        this.context = context;
        this.handler = handler;
        this.args = args;
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            PrecheckRequest request = new PrecheckRequest();
            // No operType is set here, unlike the other two precheck callers.
            request.setUserName(args.getString("BUNDLE_KEY_USER_NAME"));
            request.setCardNumber(args.getString("BUNDLE_KEY_USER_CARDNUMBER"));
            request.setCardType(args.getString("BUNDLE_KEY_CARD_TYPE"));
            request.setEnterOrg(args.getString("BUNDLE_KEY_ENTER_ORG"));
            PinCertTask.precheck(context, "m2/regwithuseraccount", request);
            CertFileUtil.sendMessage(2023, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
