/*
 * Runnable that ApiActivityHandler posts on code 2115 to return a self registration to
 * inputPhoneNum.html.
 */
package cn.org.bjca.signet.component.core.activity;

class SelfRegisterPhoneLoader implements Runnable {
    final ApiActivityHandler handler;

    SelfRegisterPhoneLoader(ApiActivityHandler handler) {
        this.handler = handler;
    }

    public void run() {
        handler.activity.webView.loadUrl("file:///android_asset/MsspClient/inputPhoneNum.html");
    }
}
