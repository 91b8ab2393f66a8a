/*
 * Runnable that ApiActivityHandler posts on code 2025 to load inputPhoneNum.html into the WebView.
 */
package cn.org.bjca.signet.component.core.activity;

class PhoneNumPageLoader implements Runnable {
    final ApiActivityHandler handler;

    PhoneNumPageLoader(ApiActivityHandler handler) {
        this.handler = handler;
    }

    public void run() {
        handler.activity.webView.loadUrl("file:///android_asset/MsspClient/inputPhoneNum.html");
    }
}
