/*
 * Turns the result of a cert request step into the next action. When msg.what is 1, it starts
 * CertRequestTask on the shared workThread with msg.obj as a string. Code -2 records 0x11000001,
 * and any other code records 0x12200000, each with msg.obj as the message; both then send 2110 so
 * ApiActivityHandler reports the error and finishes.
 */
package cn.org.bjca.signet.component.core.activity;

import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.task.CertRequestTask;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;

class CertRequestHandler extends Handler {
    final SignetCoreApiActivity activity;

    CertRequestHandler(SignetCoreApiActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            SignetCoreApiActivity.workThread =
                    new Thread(new CertRequestTask(activity, activity.handler, String.valueOf(msg.obj)));
            SignetCoreApiActivity.workThread.start();
        } else if (msg.what == -2) {
            SessionCache.resultMap.put("ERR_CODE", "0x11000001");
            SessionCache.resultMap.put("ERR_MSG", String.valueOf(msg.obj));
            CertFileUtil.sendMessage(2110, null, activity.handler);
        } else {
            SessionCache.resultMap.put("ERR_CODE", "0x12200000");
            SessionCache.resultMap.put("ERR_MSG", String.valueOf(msg.obj));
            CertFileUtil.sendMessage(2110, null, activity.handler);
        }
    }
}
