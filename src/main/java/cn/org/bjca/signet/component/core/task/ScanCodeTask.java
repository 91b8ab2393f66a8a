/*
 * Sorts scanned QR text into an activation code, a sign code or unreadable input. It stores the
 * code's data in SessionCache before sending the matching message.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.params.ScanSignCodeBean;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.StringUtil;

/**
 * 通用扫码：激活码（operType 以 Active 开头）发 2032，签名码发 2031，无法识别发 2029
 */
public class ScanCodeTask implements Runnable {

    private Context context;
    private String scanText;
    private Handler handler;
    private Bundle args;

    public ScanCodeTask(Context context, String scanText, Handler handler, Bundle args) {
        this.context = context;
        this.scanText = scanText;
        this.handler = handler;
        this.args = args;
    }

    @Override
    public void run() {
        ScanSignCodeBean code;
        // Malformed JSON surfaces as a RuntimeException and is treated like an empty result, so
        // bad input ends in 2029 instead of failing the worker.
        try {
            code = JsonSerializer.fromJson(scanText, ScanSignCodeBean.class);
        } catch (RuntimeException e) {
            code = null;
        }
        if (code == null || StringUtil.isEmpty(code.getData())) {
            CertFileUtil.sendMessage(2029, null, handler);
        } else if (code.getOperType() != null && code.getOperType().startsWith("Active")) {
            SessionCache.resultMap.put("QR_GENERAL_REGISTERCODE", code.getData());
            CertFileUtil.sendMessage(2032, null, handler);
        } else {
            SessionCache.resultMap.put("QR_GENERAL_SIGNCODE", code.getData());
            CertFileUtil.sendMessage(2031, null, handler);
        }
    }
}
