/*
 * Routes the text from a QR scan by request code when msg.what is 1. Code 1003 passes the raw text
 * to ActiveUserTask as the activation code. Code 1016 stores it in SharedCache under QR_SCAN_CODE
 * and reports success, and code 1081 hands it to ScanCodeTask. Codes 1008 and 1009 parse it as a
 * ScanSignCodeBean, save its data as the sign id, and start AutoLoginTask. Code -1 records the
 * error code from msg.obj and reports it through 2110.
 */
package cn.org.bjca.signet.component.core.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.component.core.bean.params.ScanSignCodeBean;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.cache.SharedCache;
import cn.org.bjca.signet.component.core.task.AutoLoginTask;
import cn.org.bjca.signet.component.core.task.ActiveUserTask;
import cn.org.bjca.signet.component.core.task.ScanCodeTask;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;

class QrScanResultHandler extends Handler {
    final SignetCoreApiActivity activity;

    QrScanResultHandler(SignetCoreApiActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            String resultString = String.valueOf(msg.obj);
            if (activity.reqCode == 1003) {
                Bundle activeUserBundle = new Bundle();
                activeUserBundle.putString("BUNDLE_KEY_ACTIVE_CODE", resultString);
                SignetCoreApiActivity.workThread = new Thread(new ActiveUserTask(activity, activity.handler, activeUserBundle));
                SignetCoreApiActivity.workThread.start();
                return;
            }

            // Codes other than 1003, 1008, 1009, 1016 and 1081 return here, and the scan result is
            // dropped.
            if (activity.reqCode != 1009 && activity.reqCode != 1008) {
                if (activity.reqCode == 1016) {
                    SharedCache.resultMap.put("QR_SCAN_CODE", resultString);
                    activity.showError("0x00000000", "成功");
                } else if (activity.reqCode == 1081) {
                    SignetCoreApiActivity.workThread =
                            new Thread(new ScanCodeTask(activity, resultString, activity.handler, activity.extras));
                    SignetCoreApiActivity.workThread.start();
                }
                return;
            }

            // If parsing throws, the flow ends with 0x12100000 and no task starts.
            try {
                ScanSignCodeBean signCodeBean = JsonSerializer.fromJson(resultString, ScanSignCodeBean.class);
                String signId = signCodeBean.getData();
                // The sign id is written into the activity's extras before the task starts, so
                // AutoLoginTask can read it.
                activity.extras.putString("BUNDLE_KEY_SIGN_ID", signId);
                SignetCoreApiActivity.workThread = new Thread(new AutoLoginTask(activity, activity.handler));
                SignetCoreApiActivity.workThread.start();
                return;
            } catch (Exception e) {
                activity.showError("0x12100000", "参数异常 : 二维码格式错误");
                return;
            }
        } else if (msg.what == -1) {
            SessionCache.resultMap.put("ERR_CODE", msg.obj);
            String errorCode = String.valueOf(msg.obj);
            // Only 0x11000001 gets the cancel message; any other code gets the generic prefix 异常:
            // with nothing after it.
            String errorMsg = errorCode.equalsIgnoreCase("0x11000001") ? "用户取消操作" : "异常:";
            SessionCache.resultMap.put("ERR_MSG", errorMsg);
            CertFileUtil.sendMessage(2110, null, activity.handler);
        }
    }
}
