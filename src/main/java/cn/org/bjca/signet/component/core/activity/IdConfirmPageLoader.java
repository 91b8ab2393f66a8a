/*
 * Runnable that OcrResultHandler posts to load confirmID.html into the activity's WebView.
 */
package cn.org.bjca.signet.component.core.activity;

class IdConfirmPageLoader implements Runnable {
    final OcrResultHandler handler;

    IdConfirmPageLoader(OcrResultHandler handler) {
        this.handler = handler;
    }

    public void run() {
        handler.activity.webView.loadUrl("file:///android_asset/MsspClient/confirmID.html");
    }
}
