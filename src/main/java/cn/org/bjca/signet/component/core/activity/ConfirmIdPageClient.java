/*
 * Fills the ID confirmation page with OCR results once it has loaded, and counts recognition
 * attempts. On confirmID.html it clears the WebView cache and records the next attempt number in
 * the session map while attempts remain. It then calls the page's captureIdCardCallBack with the
 * recognized name, card number and validity period, plus a flag saying whether all attempts are
 * used.
 */
package cn.org.bjca.signet.component.core.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.org.bjca.signet.component.core.bean.params.ConfirmIdPageInfoBean;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;

class ConfirmIdPageClient extends WebViewClient {
    final int current;
    final OcrResultHandler ocrResultHandler;
    final int maxRetryCount;

    /**
     * maxRetryCount is the retry limit and current the number of attempts already used.
     */
    ConfirmIdPageClient(OcrResultHandler ocrResultHandler, int maxRetryCount, int current) {
        super();
        this.ocrResultHandler = ocrResultHandler;
        this.maxRetryCount = maxRetryCount;
        this.current = current;
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        if (url.equalsIgnoreCase("file:///android_asset/MsspClient/confirmID.html")) {
            ocrResultHandler.activity.webView.clearCache(true);
            // allChance stays true only when a limit exists and current has reached it. With limit
            // 3, current 2 stores "3" and sends false, while current 3 stores nothing and sends
            // true.
            boolean allChance = true;
            // 未限制次数或次数未用完时累加识别次数
            if (maxRetryCount == -1) {
                SessionCache.signParamMap.put("TEMP_OCR_CURRENT_TIME", String.valueOf(current + 1));
                allChance = false;
            } else if (current < maxRetryCount) {
                SessionCache.signParamMap.put("TEMP_OCR_CURRENT_TIME", String.valueOf(current + 1));
                allChance = false;
            }
            ConfirmIdPageInfoBean confirmIdPageInfoBean = new ConfirmIdPageInfoBean();
            confirmIdPageInfoBean.setName(SessionCache.ocrInfoMap.get("USER_NAME"));
            confirmIdPageInfoBean.setCardNum(SessionCache.ocrInfoMap.get("USER_ID_CARD_NUMBER"));
            confirmIdPageInfoBean.setPeriod(SessionCache.ocrInfoMap.get("USER_ID_CARD_PERIOD"));
            ocrResultHandler.activity.webView.loadUrl("javascript:captureIdCardCallBack('" + JsonSerializer.toJson(confirmIdPageInfoBean) + "','" + allChance + "')");
        }
    }
}
