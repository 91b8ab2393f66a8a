/*
 * Receives the live-check plugin's result as a JSONObject and reports it for the ServiceCertTask
 * that started it. Codes -1 to -4 each map to a fixed error code in resultMap, followed by message
 * 2110 on the task's handler. Code 0 stores the hack face info and starts LiveCheckResultTask on a
 * new worker thread with the verified service certificate.
 */
package cn.org.bjca.signet.component.core.task;

import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

import org.json.JSONObject;

/* 活体检测结果回调，0 代表成功，其余为失败 */
class LiveCheckHandler extends Handler {
    /**
     * Gives access to the task's context and handler, and to the service certificate passed on to
     * LiveCheckResultTask.
     */
    final LiveCheckLauncher owner;

    LiveCheckHandler(LiveCheckLauncher launcher) {
        owner = launcher;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must be a JSONObject. optString returns an empty string for a missing key, so a
        // message without errCode matches no case and is dropped once the mask is hidden.
        JSONObject jsonObject = (JSONObject) msg.obj;
        String errCode = jsonObject.optString("errCode");
        String errMsg = jsonObject.optString("errMsg");
        //关闭遮罩效果
        DialogHelper.hideMask();
        switch (errCode) {
            case "-1":
                // Errors are written straight into ERR_CODE and ERR_MSG rather than through
                // sendError, keeping the plugin's own message.
                SessionCache.resultMap.put("ERR_CODE", "0x12200000");
                SessionCache.resultMap.put("ERR_MSG", errMsg);
                CertFileUtil.sendMessage(2110, null, owner.task.handler);
                break;
            case "-2":
                SessionCache.resultMap.put("ERR_CODE", "0x11000001");
                SessionCache.resultMap.put("ERR_MSG", errMsg);
                CertFileUtil.sendMessage(2110, null, owner.task.handler);
                break;
            case "-3":
                SessionCache.resultMap.put("ERR_CODE", "0x14100001");
                SessionCache.resultMap.put("ERR_MSG", errMsg);
                CertFileUtil.sendMessage(2110, null, owner.task.handler);
                break;
            case "-4":
                SessionCache.resultMap.put("ERR_CODE", "0x15100001");
                SessionCache.resultMap.put("ERR_MSG", errMsg);
                CertFileUtil.sendMessage(2110, null, owner.task.handler);
                break;
            case "0": {
                String liveCheckInfo = jsonObject.optString("hackFaceInfo");
                SessionCache.resultMap.put("LIVECHECK_HACK_INFO", liveCheckInfo);

                // Replaces whatever thread SignetCoreApiActivity.workThread held. This code runs
                // on the UI thread, because the handler is created inside a runnable posted with
                // runOnUiThread, so the network work is moved off it.
                SignetCoreApiActivity.workThread = new Thread(new LiveCheckResultTask(owner.task.context, owner.cert, owner.task.handler));
                SignetCoreApiActivity.workThread.start();
            }
            break;
        }
    }
}
