/*
 * Hands the JSON list of ID card types to the personal find-back page once olduser.html has
 * loaded. Any other page loaded through this client, including the enterprise one, gets no call.
 */
package cn.org.bjca.signet.component.core.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class FindBackPageClient extends WebViewClient {
    final SignetCoreApiActivity activity;
    final String idType;

    FindBackPageClient(SignetCoreApiActivity activity, String idType) {
        super();
        this.activity = activity;
        this.idType = idType;
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        if (url.equalsIgnoreCase("file:///android_asset/MsspClient/olduser.html"))
            activity.webView.loadUrl("javascript:getIDType('" + idType + "')");
    }
}
