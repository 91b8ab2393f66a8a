/*
 * Parses the JSON under BUNDLE_KEY_ACTIVE_CODE into a ScanSignCodeBean, builds a PrecheckRequest
 * from it and reports the outcome to the Handler. Every failure, including a malformed code,
 * reaches the Handler through CertFileUtil.sendError rather than being thrown from run.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.params.ScanSignCodeBean;
import cn.org.bjca.signet.component.core.bean.protocols.PrecheckRequest;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;

/**
 * 扫码注册的预检查：激活二维码 {version, operType, data} 的 operType 与 data 交给 m2/precheck，通过后发 2023
 */
public class ActiveUserTask implements Runnable {

    private Context context;
    private Handler handler;
    private Bundle args;

    public ActiveUserTask(Context context, Handler handler, Bundle args) {
        this.context = context;
        this.handler = handler;
        this.args = args;
        // The mask is shown when the task is constructed, on the constructing thread, not inside
        // run.
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            ScanSignCodeBean code;
            try {
                code = JsonSerializer.fromJson(args.getString("BUNDLE_KEY_ACTIVE_CODE"), ScanSignCodeBean.class);
            } catch (RuntimeException e) {
                code = null;
            }
            // Only operType and data are required here.
            if (code == null || code.getOperType() == null || code.getData() == null) {
                throw new SignetException("0x14200008", "二维码格式不正确");
            }
            PrecheckRequest request = new PrecheckRequest();
            request.setOperType(code.getOperType());
            request.setData(code.getData());
            PinCertTask.precheck(context, "m2/precheck", request);
            // This line is reached only when precheck returns without throwing.
            CertFileUtil.sendMessage(2023, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
