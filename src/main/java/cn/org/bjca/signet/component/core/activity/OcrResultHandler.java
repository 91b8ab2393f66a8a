/*
 * Handles the OCR result map in msg.obj and first stores it in SessionCache.ocrInfoMap. For
 * request code 1015, it reports the map's ERR_CODE and ERR_MSG through 2110 whatever msg.what is.
 * Otherwise, when msg.what is 1, it installs a ConfirmIdPageClient with the retry limit and
 * current attempt, then posts the load of the confirmation page. Any other code reports the map's
 * error.
 */
package cn.org.bjca.signet.component.core.activity;

import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.component.core.bean.params.OcrConfig;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;

import java.util.Map;

class OcrResultHandler extends Handler {
    final SignetCoreApiActivity activity;

    OcrResultHandler(SignetCoreApiActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        @SuppressWarnings("unchecked")
        Map<String, String> ocrResults = (Map<String, String>) msg.obj;

        SessionCache.ocrInfoMap = ocrResults;
        if (activity.reqCode == 1015) {
            SessionCache.resultMap.put("ERR_CODE", ocrResults.get("ERR_CODE"));
            SessionCache.resultMap.put("ERR_MSG", ocrResults.get("ERR_MSG"));
            CertFileUtil.sendMessage(2110, null, activity.handler);
            return;
        }

        if (msg.what == 1) {
            String ocrRetryJson = SessionCache.signParamMap.get("TEMP_OCR_CONFIG");
            // The retry limit comes from the OcrConfig JSON cached under TEMP_OCR_CONFIG.
            int ocrRetryTimes = JsonSerializer.fromJson(ocrRetryJson, OcrConfig.class).getOcrRetryTime();
            // parseInt throws NumberFormatException if TEMP_OCR_CURRENT_TIME is missing or not a
            // number.
            int currentNum = Integer.parseInt(SessionCache.signParamMap.get("TEMP_OCR_CURRENT_TIME"));
            // The client is set before the page load is posted, so it is in place when
            // confirmID.html loads.
            activity.webView.setWebViewClient(new ConfirmIdPageClient(this, ocrRetryTimes, currentNum));
            activity.webView.post(new IdConfirmPageLoader(this));
        } else {
            SessionCache.resultMap.put("ERR_CODE", ocrResults.get("ERR_CODE"));
            SessionCache.resultMap.put("ERR_MSG", ocrResults.get("ERR_MSG"));
            CertFileUtil.sendMessage(2110, null, activity.handler);
        }
    }
}
