/*
 * Shows a signature pad above three buttons and reports the outcome once through the static
 * handler, then closes. SignetSealApi must set handler before starting the activity; clear only
 * resets the pad, while cancel, back and a confirmed signature each send one message and finish.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.org.bjca.sdk.core.v3.widget.DrawView;

/**
 * 手写板：在 DrawView 上签名；清除、取消（what -2）、确定（签名笔迹的 PNG Base64，what 1）。没有笔迹时确定不做什么
 */
public class SealPadActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so it holds whatever handler the last plugin call stored, and every instance reports
     * to it.
     */
    static Handler handler;
    private DrawView pad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        pad = new DrawView(this);
        pad.setBackgroundColor(Color.WHITE);
        // Height 0 with weight 1 gives the pad all the space the button row does not use.
        page.addView(pad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        for (String text : new String[]{"清除", "取消", "确定"}) {
            Button button = new Button(this);
            button.setText(text);
            button.setOnClickListener(this);
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        page.addView(buttons);
        setContentView(page);
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by their label, so these strings must match the array in
        // onCreate.
        String text = ((Button) view).getText().toString();
        if ("清除".equals(text)) {
            pad.clearCanvas();
        } else if ("取消".equals(text)) {
            answer(-2, "用户取消操作");
        } else if (pad.getBitmap() != null) {
            answer(1, SignetSealApi.png(pad.getResizeBitmap()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back is reported exactly like the cancel button.
        answer(-2, "用户取消操作");
    }

    private void answer(int what, Object result) {
        handler.obtainMessage(what, result).sendToTarget();
        // Closes the pad after the message is queued.
        finish();
    }
}
