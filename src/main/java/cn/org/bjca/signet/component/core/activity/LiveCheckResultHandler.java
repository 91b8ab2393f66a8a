/*
 * Maps a liveness check result, a JSONObject in msg.obj, to an outcome. errCode "0" stores
 * liveCheckImg under LIVECHECK_BEST_FACE_IMAGE and reports success. Each of "-1" to "-4" stores
 * its own fixed ERR_CODE with the JSON's errMsg, then sends 2110 so ApiActivityHandler reports the
 * error and finishes. Any other errCode matches no case, so nothing is reported.
 */
package cn.org.bjca.signet.component.core.activity;

import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;

import org.json.JSONObject;

class LiveCheckResultHandler extends Handler {
    final SignetCoreApiActivity activity;

    LiveCheckResultHandler(SignetCoreApiActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        JSONObject resultData = (JSONObject) msg.obj;
        // optString returns an empty string when the key is missing, so the switch never sees
        // null; an empty code falls through every case.
        String errCode = resultData.optString("errCode");
        String errMsg = resultData.optString("errMsg");
        String liveCheckImg;
        switch (errCode) {
            case "0":
                liveCheckImg = resultData.optString("liveCheckImg");
                SessionCache.resultMap.put("LIVECHECK_BEST_FACE_IMAGE", liveCheckImg);
                activity.showError("0x00000000", "成功");
                break;
            case "-1":
                SessionCache.resultMap.put("ERR_CODE", "0x12200000");
                SessionCache.resultMap.put("ERR_MSG", errMsg);
                CertFileUtil.sendMessage(2110, null, activity.handler);
                break;
            case "-2":
                SessionCache.resultMap.put("ERR_CODE", "0x11000001");
                SessionCache.resultMap.put("ERR_MSG", errMsg);
                CertFileUtil.sendMessage(2110, null, activity.handler);
                break;
            case "-3":
                SessionCache.resultMap.put("ERR_CODE", "0x14100001");
                SessionCache.resultMap.put("ERR_MSG", errMsg);
                CertFileUtil.sendMessage(2110, null, activity.handler);
                break;
            case "-4":
                SessionCache.resultMap.put("ERR_CODE", "0x15100001");
                SessionCache.resultMap.put("ERR_MSG", errMsg);
                CertFileUtil.sendMessage(2110, null, activity.handler);
                break;
        }
    }
}
