/*
 * Reports the current operation's error to m/reportbug, then returns control with message 2110
 * whatever the report's outcome. It reads ERR_CODE and ERR_MSG from SessionCache, which
 * CertFileUtil.handleException writes, so it belongs after a failed task.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.MsspResponseBase;
import cn.org.bjca.signet.component.core.bean.protocols.ReportBugRequest;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.RequestSender;

/**
 * 上报本次操作的错误（m/reportbug），然后照常返回结果
 */
public class ReportTask implements Runnable {

    private Context context;
    private Handler handler;

    public ReportTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        ReportBugRequest request = new ReportBugRequest();
        request.setAppId(AppConfig.getString(context, "APP_ID"));
        request.setMsspID(AppConfig.getString(context, "CURRENT_MSSP_ID"));
        request.setDeviceInfo(CertFileUtil.getDeviceInfo(context));
        // String.valueOf turns a missing entry into the text "null" instead of throwing.
        request.setErrCode(String.valueOf(SessionCache.resultMap.get("ERR_CODE")));
        request.setErrMsg(String.valueOf(SessionCache.resultMap.get("ERR_MSG")));
        try {
            // The response is not inspected. A thrown SignetException is caught and dropped, so
            // the earlier error stays the result.
            RequestSender.postBean(context, "m/reportbug", request, MsspResponseBase.class);
        } catch (SignetException e) {
            // 上报失败不影响本次结果
        }
        CertFileUtil.sendMessage(2110, null, handler);
    }
}
