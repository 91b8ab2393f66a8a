/*
 * Loads the app policy and then the app configuration for the stored APP_ID, one after the other,
 * reusing the same request object. Each reply must carry code "0" before its part is stored in
 * AppConfig. The mask is hidden and 2112 is sent only when both calls succeed.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.AppConfigResponse;
import cn.org.bjca.signet.component.core.bean.protocols.AppIdRequest;
import cn.org.bjca.signet.component.core.bean.protocols.AppPolicyResponse;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.RequestSender;

/**
 * 取应用策略（APP_POLICY+APP_ID）与OCR配置（OCR_CONFIG），完成后发 2112
 */
public class InitTask implements Runnable {

    private Context context;
    private Handler handler;

    public InitTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            String appId = AppConfig.getString(context, "APP_ID");
            AppIdRequest request = new AppIdRequest();
            request.setAppId(appId);
            request.setVersion("2.0");
            AppPolicyResponse policy = RequestSender.postBean(context, "m2/getapppolicy", request, AppPolicyResponse.class);
            if (!policy.getErrCode().equalsIgnoreCase("0")) {
                // If the policy call fails, the config call is never made.
                throw new SignetException(policy.getErrCode(), policy.getErrMsg());
            }
            // The key is APP_POLICY with the app id appended, so each app id keeps its own policy
            // entry.
            AppConfig.putString(context, "APP_POLICY" + appId, JsonSerializer.toJson(policy.getAppPolicy()));
            // If this config call fails, the policy saved just above stays in place.
            AppConfigResponse config = RequestSender.postBean(context, "m2/getappconfig", request, AppConfigResponse.class);
            if (!config.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(config.getErrCode(), config.getErrMsg());
            }
            AppConfig.putString(context, "OCR_CONFIG", JsonSerializer.toJson(config.getOcrConfig()));
            DialogHelper.hideMask();
            CertFileUtil.sendMessage(2112, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
