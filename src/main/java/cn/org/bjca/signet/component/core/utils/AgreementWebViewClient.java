/*
 * WebViewClient for an agreement page that swaps in bundled text when loading fails.
 * onReceivedError sets the first element of loadFailed; onPageFinished hides the loading indicator
 * and, if that flag is set, hides the WebView, reads privacy.txt when type is 0 or user.txt
 * otherwise, styles the title and text views, and stacks them in agreementView inside scrollView.
 * The flag lives in a one-element array, so whoever holds that array sees the same value.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;

final class AgreementWebViewClient extends WebViewClient {
    /**
     * Only element 0 is used; it is set here and never cleared here.
     */
    final boolean[] loadFailed;
    final Context context;
    final int type;
    final TextView title;
    final TextView text;
    final int screenWidth;
    final LinearLayout agreementView;
    final ScrollView scrollView;

    AgreementWebViewClient(boolean[] loadFailed, Context context, int type, TextView title, TextView text, int screenWidth, LinearLayout agreementView, ScrollView scrollView) {
        this.loadFailed = loadFailed;
        this.context = context;
        this.type = type;
        this.title = title;
        this.text = text;
        this.screenWidth = screenWidth;
        this.agreementView = agreementView;
        this.scrollView = scrollView;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        this.loadFailed[0] = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs on every finish, success or failure, so the loading indicator is closed either way.
        DialogHelper.hideLoading();


        // On load failure, fall back to the bundled agreement text
        if (this.loadFailed[0]) {
            // GONE takes the failed WebView out of layout so the fallback text takes its place.
            view.setVisibility(View.GONE);

            String content = "";
            try {
                InputStream inputStream = this.context.getAssets().open("privacy.txt");
                // privacy.txt is opened first in every case; for any non-zero type it is closed
                // and user.txt is opened instead.
                if (this.type != 0) {
                    inputStream.close();
                    inputStream = this.context.getAssets().open("user.txt");
                }
                // The buffer is sized by available() and filled with one read(); the bytes are
                // decoded with the platform default charset.
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();
                content = new String(buffer);
            } catch (Exception e) {
                // On any failure content stays empty, so the title still appears above an empty
                // text view.
                e.printStackTrace();
            }

            if (this.type == 0) {
                this.title.setText("隐私协议");
            } else {
                this.title.setText("用户服务协议");
            }
            this.title.setTextColor(0xff333333);
            this.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            this.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            this.title.setGravity(Gravity.CENTER);

            // append rather than setText, so text already in the view is kept.
            this.text.append(content);
            this.text.setTextColor(0xff666666);
            this.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Padding is 4% of screenWidth on each side. For example, 1080 gives 43 px.
            this.text.setPadding((int) (this.screenWidth * 0.04), (int) (this.screenWidth * 0.04), (int) (this.screenWidth * 0.04), (int) (this.screenWidth * 0.04));

            // Both views are added here, so they must have no parent yet; Android's addView throws
            // for a child that already has one.
            this.agreementView.addView(this.title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.agreementView.addView(this.text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            this.scrollView.addView(this.agreementView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
