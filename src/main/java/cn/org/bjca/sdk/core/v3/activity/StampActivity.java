/*
 * Lets the user draw a stamp, encodes it as a PNG and then as Base64, and hands it to StampBinder
 * together with the client and user ids that show put into the intent. The inherited listener
 * field also marks that an answer is still owed. The server callback clears it before finishing,
 * and finish sends a cancel only while it is still set, so each launch answers once.
 */
package cn.org.bjca.sdk.core.v3.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.StampBinder;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.v3.widget.DrawView;
import cn.org.bjca.wcert.ywq.R;

import java.io.ByteArrayOutputStream;

/**
 * 设置个人签章：the stamp drawn on DrawView is bound on the server through StampBinder; cancel or back answers a cancel.
 */
public class StampActivity extends SdkActivity {
    /**
     * Intent extra keys, written by show and read back in confirm.
     */
    private static final String CLIENT_ID = "clientId";
    private static final String USER_ID = "userId";

    private DrawView draw;

    public static void show(Activity caller, String clientId, String userId, YWXListener listener) {
        start(caller, new Intent(caller, StampActivity.class).putExtra(CLIENT_ID, clientId).putExtra(USER_ID, userId), listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = screen(R.string.ywx_stamp_title);
        draw = new DrawView(this);
        draw.setBackgroundColor(Color.WHITE);
        // Height 0 with weight 1 gives the drawing area all the space left between the title and
        // the buttons.
        root.addView(draw, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Only the OK button gets a listener here, and it runs confirm.
        button(buttons(root, R.string.ywx_cancel), R.string.ywx_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    /** Nothing drawn: nothing to bind. */
    private void confirm() {
        Bitmap stamp = draw.getResizeBitmap();
        // A null listener means the answer has already been given, so nothing more is sent.
        if (stamp == null || listener == null) {
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        stamp.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 text on one line, with no newlines inserted.
        StampBinder.getInstance().setListener(listener).setPersonalStamp(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP),
                getIntent().getStringExtra(CLIENT_ID), getIntent().getStringExtra(USER_ID), new INet() {
                    @Override
                    public void callback(NetBean netBean) {
                        // Cleared before finish so that finish does not add a cancel after the
                        // bind has answered.
                        listener = null;
                        finish();
                    }
                });
    }

    @Override
    public void finish() {
        // Any exit while the listener is still set, whether back, cancel or the system closing the
        // screen, reports one cancel.
        if (listener != null) {
            StampBinder.getInstance().setListener(listener).notifyCancelled();
            listener = null;
        }
        super.finish();
    }
}
