/*
 * Pushes the current user's stored phone number into the activation page after it loads. Only the
 * two activation pages, with and without PIN, trigger it, and the number is read from the core
 * data store under the id saved as CURRENT_MSSP_ID.
 */
package cn.org.bjca.signet.component.core.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;

class ActivePageClient extends WebViewClient {
    final SignetCoreApiActivity activity;

    ActivePageClient(SignetCoreApiActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        if (url.equalsIgnoreCase("file:///android_asset/MsspClient/active_pin.html") || url.equalsIgnoreCase("file:///android_asset/MsspClient/active_nopin.html")) {
            String userPhone;
            try {
                userPhone = CoreDataManager.getInstance(activity).getValue(AppConfig.readConfig(activity, "CURRENT_MSSP_ID"), "_USER_PHONE");
            } catch (Exception e) {
                // A failed read is reported through the activity handler, and an empty number is
                // still sent, so the page callback runs either way.
                CertFileUtil.sendException(new SignetException(e.getMessage()), activity.handler);
                userPhone = "";
            }
            activity.webView.loadUrl("javascript:setUserMobile('" + userPhone + "')");
        }
    }
}
