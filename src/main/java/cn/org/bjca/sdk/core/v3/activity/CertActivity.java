/*
 * Shows the certificate of the user id in the Intent. onCreate builds the views, posts the cert
 * request, and fills in the name, the validity dates and the stamp picture once a valid NetBean
 * arrives. The caller's listener gets exactly one answer. It is either the server's error status,
 * which also closes the screen, or SUCCESS with WINDOW_CLOSED when the screen finishes any other
 * way. answer clears listener, so finish's own answer after an error is dropped.
 */
package cn.org.bjca.sdk.core.v3.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.ApiUrls;
import cn.org.bjca.sdk.core.inner.model.CertModel;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.network.NetManage;
import cn.org.bjca.sdk.core.v3.widget.InputWindow;
import cn.org.bjca.sdk.core.values.ConstantValue;
import cn.org.bjca.wcert.ywq.R;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 证书管理：the doctor's name, the certificate's validity and the stamp, as the server keeps them; closing the screen
 * answers the caller.
 */
public class CertActivity extends SdkActivity {
    /**
     * Intent extra key that carries the user id from show to onCreate.
     */
    private static final String USER_ID = "userId";

    public static void show(Activity caller, String userId, YWXListener listener) {
        // start parks listener before launching, so SdkActivity.onCreate can pick it up.
        start(caller, new Intent(caller, CertActivity.class).putExtra(USER_ID, userId), listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = screen(R.string.ywx_cert_title);
        root.setPadding(32, 32, 32, 32);
        final TextView name = new TextView(this);
        name.setTextSize(20);
        root.addView(name);
        final TextView validity = new TextView(this);
        root.addView(validity);
        final ImageView stamp = new ImageView(this);
        // Full-width image row, a fixed 240 pixels tall.
        root.addView(stamp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 240));
        buttons(root, R.string.ywx_close);
        // The request starts after the views exist; NetManage calls back on the main thread, so
        // the callback may set views directly.
        NetManage.post(ApiUrls.getInstance().getCertUrl(), CertModel.params(getIntent().getStringExtra(USER_ID)), new INet() {
            @Override
            public void callback(NetBean bean) {
                // A failed check ends the screen with the server's status; finish then finds
                // listener null and sends nothing more.
                if (!bean.check()) {
                    answer(bean.getStatus(), bean.getMessage());
                    finish();
                    return;
                }
                JsonObject data = bean.getData().getAsJsonObject();
                // startTime and endTime are epoch milliseconds, formatted with
                // ConstantValue.TIME_CERT in the Chinese locale.
                SimpleDateFormat date = new SimpleDateFormat(ConstantValue.TIME_CERT, Locale.CHINA);
                name.setText(CertModel.string(bean, "name"));
                validity.setText(InputWindow.text(CertActivity.this, R.string.ywx_cert_validity,
                        date.format(new Date(data.get("startTime").getAsLong())), date.format(new Date(data.get("endTime").getAsLong()))));
                // The stamp is Base64 image bytes; decodeByteArray returns null for bytes that are
                // no image, and that leaves the view empty.
                byte[] picture = Base64.decode(CertModel.string(bean, "stamp"), Base64.DEFAULT);
                stamp.setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));
            }
        });
    }

    private void answer(String status, String message) {
        // Only the first answer reaches the caller.
        if (listener != null) {
            CertModel.answer(listener, status, message);
            listener = null;
        }
    }

    @Override
    public void finish() {
        // Closing by the button or by back reports SUCCESS with WINDOW_CLOSED, unless an error
        // answer came first.
        answer(ErrorCode.SUCCESS, ErrorHint.WINDOW_CLOSED);
        super.finish();
    }
}
