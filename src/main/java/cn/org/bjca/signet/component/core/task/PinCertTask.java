/*
 * Runs the registration precheck for an activation code and shares that precheck with CertTask and
 * GenCertTask. run only fills operType ActiveUser and the code. precheck adds app id, version and
 * device info, posts to the given path and, on a "0" reply, makes the returned msspId the current
 * user whose rows later tasks read. 2023 is sent only after precheck returns normally.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.PrecheckRequest;
import cn.org.bjca.signet.component.core.bean.protocols.PrecheckResponse;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.RequestSender;

/**
 * 激活码注册的预检查（m2/precheck，operType ActiveUser）。通过后记下用户（CURRENT_MSSP_ID、
 * _USER_NAME、_USER_PHONE，结果 USER_MSSPID、USER_MOBILE），发 2023 进入活体检测或激活页面
 */
public class PinCertTask implements Runnable {

    private Context context;
    private Handler handler;
    private Bundle args;

    public PinCertTask(Context context, Handler handler, Bundle args) {
        this.context = context;
        this.handler = handler;
        this.args = args;
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            PrecheckRequest request = new PrecheckRequest();
            request.setOperType("ActiveUser");
            request.setData(args.getString("BUNDLE_KEY_ACTIVE_CODE"));
            precheck(context, "m2/precheck", request);
            CertFileUtil.sendMessage(2023, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }

    /**
     * 发出注册前检查并记下服务端给出的用户
     */
    public static void precheck(Context context, String path, PrecheckRequest request) throws SignetException {
        // These three fields are always set here, overwriting anything the caller put in them.
        request.setAppId(AppConfig.getString(context, "APP_ID"));
        request.setVersion("2.0");
        request.setDeviceInfo(CertFileUtil.getDeviceInfo(context));
        PrecheckResponse response = RequestSender.postBean(context, path, request, PrecheckResponse.class);
        // On any non-zero code nothing is stored, so the previous current user stays in place.
        if (!response.getErrCode().equalsIgnoreCase("0")) {
            throw new SignetException(response.getErrCode(), response.getErrMsg());
        }
        // Every later task reads CURRENT_MSSP_ID to find its per-user rows, so this switches the
        // active user for all of them.
        AppConfig.putString(context, "CURRENT_MSSP_ID", response.getMsspID());
        CoreDataManager data = CoreDataManager.getInstance(context);
        data.setValue(response.getMsspID(), "_USER_NAME", response.getUserName());
        data.setValue(response.getMsspID(), "_USER_PHONE", response.getMobile());
        // The full reply is kept as JSON under TEMP_PRECHECK_RESULT for the rest of the session.
        SessionCache.signParamMap.put("TEMP_PRECHECK_RESULT", JsonSerializer.toJson(response));
        SessionCache.resultMap.put("USER_MSSPID", response.getMsspID());
        SessionCache.resultMap.put("USER_MOBILE", response.getMobile());
    }
}
