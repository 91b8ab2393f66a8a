/*
 * Fetches the app configuration for the configured APP_ID and keeps its OCR section for the coming
 * OCR step. The OCR JSON is written both to persistent AppConfig and to the session map. The
 * session attempt value is reset, and then 2024 is sent. A non-zero server code becomes a
 * SignetException passed to sendError, and both stores are left untouched.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.AppConfigResponse;
import cn.org.bjca.signet.component.core.bean.protocols.AppIdRequest;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.RequestSender;

/**
 * 找回与OCR注册前取应用配置（OCR_CONFIG，本次会话的 TEMP_OCR_CONFIG 与识别次数），完成后发 2024
 */
public class CertDownloadTask implements Runnable {

    private Context context;
    private Handler handler;

    public CertDownloadTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            AppIdRequest request = new AppIdRequest();
            request.setAppId(AppConfig.getString(context, "APP_ID"));
            request.setVersion("2.0");
            AppConfigResponse config = RequestSender.postBean(context, "m2/getappconfig", request, AppConfigResponse.class);
            if (!config.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(config.getErrCode(), config.getErrMsg());
            }
            String json = JsonSerializer.toJson(config.getOcrConfig());
            AppConfig.putString(context, "OCR_CONFIG", json);
            SessionCache.signParamMap.put("TEMP_OCR_CONFIG", json);
            // Reset on every run, so each fetch starts TEMP_OCR_CURRENT_TIME again at "1".
            SessionCache.signParamMap.put("TEMP_OCR_CURRENT_TIME", "1");
            CertFileUtil.sendMessage(2024, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
