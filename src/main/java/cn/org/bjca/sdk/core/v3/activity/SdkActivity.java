/*
 * Base screen for the SDK's activities. start parks the caller's listener in a static field and
 * launches the Intent, and onCreate copies it into the instance. Only one listener is pending at a
 * time, so the next start replaces it. screen sets the title, colors the action bar and returns a
 * vertical root. buttons and button add the footer row.
 */
package cn.org.bjca.sdk.core.v3.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.org.bjca.sdk.core.bean.ActionbarBean;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.v3.widget.InputWindow;

/**
 * The SDK's screens: their title, in the SDK's language, on the action bar that changeActionBar set, and the
 * caller's listener.
 */
public class SdkActivity extends Activity {
    /**
     * Set by start and read by the next screen's onCreate.
     */
    private static YWXListener sListener;
    /** The caller's listener; null once answered. */
    YWXListener listener;

    static void start(Activity caller, Intent screen, YWXListener listener) {
        sListener = listener;
        caller.startActivity(screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The copy gives each screen its own reference, which subclasses set to null once they
        // have answered.
        listener = sListener;
    }

    /** The screen: a column under its title. */
    LinearLayout screen(int titleId) {
        String title = InputWindow.text(this, titleId);
        setTitle(title);
        ActionbarBean bean = GlobalValue.getInstance().getActionbar();
        ActionBar bar = getActionBar();
        // Colors apply only when changeActionBar set a bean and the theme has an action bar;
        // otherwise the plain title set above stays.
        if (bean != null && bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(bean.getBackgroundColor()));
            SpannableString text = new SpannableString(title);
            // The span colors the whole title; e.g. a four-character title is spanned from 0 to 4.
            text.setSpan(new ForegroundColorSpan(bean.getTitleColor()), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            bar.setTitle(text);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);
        return root;
    }

    /** The row of buttons at the foot of root, its first button closing the screen. */
    LinearLayout buttons(LinearLayout root, int closeText) {
        LinearLayout row = new LinearLayout(this);
        root.addView(row);
        button(row, closeText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through finish lets subclasses answer the caller on close, as CertActivity
                // does.
                finish();
            }
        });
        return row;
    }

    Button button(LinearLayout row, int resId) {
        Button button = new Button(this);
        button.setText(InputWindow.text(this, resId));
        // Width 0 with weight 1 shares the row equally; e.g. two buttons take half each.
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }
}
