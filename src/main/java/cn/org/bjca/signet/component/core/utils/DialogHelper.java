/*
 * Builds and tracks the component's dialogs: the loading mask, a custom PIN keyboard in a
 * PopupWindow, the fingerprint prompt, the confirm box and a general alert. Each kind is held in
 * one static field, so at most one of each exists, and every show first dismisses the old one.
 * Dismiss helpers go through onMain and can be called from worker tasks, while the show methods
 * build views directly and need the main thread. User answers return to the caller's Handler as
 * messages, and confirmed separates a submitted dialog from a cancelled one.
 */
package cn.org.bjca.signet.component.core.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.keyboard.KeyboardConfig;

/**
 * 组件的弹框：加载遮罩、密码键盘、指纹验证、确认框与提示框。界面操作都在主线程执行。
 */
public class DialogHelper {

    /**
     * Handed to ConfirmClickListener along with the confirm box.
     */
    public enum DialogType {TYPE_CONFIRM, TYPE_TIP}

    /**
     * 用户已确认（提交密码或点确定）；弹框打开时复位，关闭时为 false 即视为取消
     */
    public static boolean confirmed = false;

    /**
     * Held statically so one task can close what another opened; each field is null once its
     * dialog is closed.
     */
    private static ProgressDialog mask;
    private static PopupWindow keyboard;
    private static Dialog confirmDialog;
    private static Dialog alertDialog;

    private static void onMain(Runnable action) {
        // Runs the action at once on the main thread and otherwise posts it there. From a worker
        // the call returns before the UI changes, and posted actions keep their call order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    public static void showMask(final Context context) {
        // Non-Activity contexts get no mask, since a ProgressDialog needs an Activity window.
        if (!(context instanceof Activity)) return;
        onMain(new Runnable() {
            public void run() {
                // A mask already showing is kept rather than stacked, and a finishing Activity
                // gets none; both checks run on the main thread.
                if (mask != null && mask.isShowing() || ((Activity) context).isFinishing()) return;
                mask = new ProgressDialog(context);
                mask.setMessage("请稍候...");
                // Not cancelable, so Back cannot hide it during a request; only hideMask and the
                // dismiss helpers close it.
                mask.setCancelable(false);
                mask.show();
            }
        });
    }

    public static void hideMask() {
        onMain(new Runnable() {
            public void run() {
                if (mask != null && mask.isShowing()) mask.dismiss();
                // Cleared even if it was not showing, so the next showMask builds a fresh dialog.
                mask = null;
            }
        });
    }

    public static void hideLoading() {
        hideMask();
    }

    public static void dismissProgress() {
        hideMask();
    }

    public static void dismissLoadingDialog() {
        hideMask();
    }

    public static void dismissTipDialog() {
        onMain(new Runnable() {
            public void run() {
                if (confirmDialog != null && confirmDialog.isShowing()) confirmDialog.dismiss();
                confirmDialog = null;
            }
        });
    }

    public static void dismissAlert() {
        onMain(new Runnable() {
            public void run() {
                if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
                alertDialog = null;
            }
        });
    }

    public static void dismissAlertDialog() {
        dismissAlert();
    }

    /**
     * 关闭密码键盘、确认框与遮罩
     */
    public static void dismissDialog() {
        // Each part is closed on its own. Dismissing the keyboard also runs the
        // PopupDismissListener that show registered with the activity and handler.
        hideMask();
        dismissTipDialog();
        onMain(new Runnable() {
            public void run() {
                if (keyboard != null && keyboard.isShowing()) keyboard.dismiss();
                keyboard = null;
            }
        });
    }

    /**
     * 关闭全部弹框
     */
    public static void dismiss() {
        dismissDialog();
        dismissAlert();
    }

    public static void setBackgroundAlpha(Context context, float alpha) {
        // Dims by changing the whole window's alpha; non-Activity contexts are ignored.
        if (!(context instanceof Activity)) return;
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(params);
    }

    public static void setABCKeyboardButtonStyle(Button[] buttons, boolean upper) {
        for (Button button : buttons) {
            String text = button.getText().toString();
            // Rewrites each label in place; the id-to-character map in KeyboardConfig.keyChars is
            // not touched.
            button.setText(upper ? text.toUpperCase() : text.toLowerCase());
        }
    }

    public static void updateButtons(Button[] buttons, boolean enabled) {
        for (Button button : buttons) {
            button.setEnabled(enabled);
            // Disabled buttons are drawn at half opacity as well as refusing clicks.
            button.setAlpha(enabled ? 1.0f : 0.5f);
        }
    }

    private static GradientDrawable keyShape() {
        // A new drawable on each call, so every key owns its background, and a listener holding
        // one key's drawable can alter it without affecting other keys.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        shape.setCornerRadius(15);
        shape.setStroke(1, Color.parseColor("#D2D2D2"));
        return shape;
    }

    private static Button key(Context context, LinearLayout row, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        button.setBackground(keyShape());
        // A width of 0 with weight 1 makes the keys in a row share its width equally.
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private static Button charKey(Context context, LinearLayout row, char c, EditText input, StringBuffer buffer) {
        Button button = key(context, row, String.valueOf(c));
        // A generated id is unique among views, so it can key the id-to-character entry in
        // KeyboardConfig.keyChars.
        button.setId(View.generateViewId());
        KeyboardConfig.keyChars.put(button.getId(), c);
        button.setOnTouchListener(new KeyTouchListener((GradientDrawable) button.getBackground(), button, input, buffer));
        return button;
    }

    private static LinearLayout row(Context context, LinearLayout parent) {
        LinearLayout row = new LinearLayout(context);
        parent.addView(row);
        return row;
    }

    /**
     * 密码键盘：提交时发 2119（密码），关闭而未提交时发 2115（取消）
     */
    public static void show(final Activity activity, final Handler handler) {
        // Any earlier keyboard, confirm box or mask is closed first. confirmed and the keyboard
        // flags are then reset so state from an earlier dialog cannot carry into this one.
        dismissDialog();
        confirmed = false;
        KeyboardConfig.upperCase = false;
        KeyboardConfig.showPlainText = false;
        // All character keys, both delete buttons and the submit listener share this buffer, so it
        // holds the typed characters; the EditText only displays.
        StringBuffer buffer = new StringBuffer();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.parseColor("#F2F2F2"));
        LinearLayout top = row(activity, content);
        TextView title = new TextView(activity);
        title.setText("请输入密码");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button cancel = key(activity, top, "取消");
        EditText input = new EditText(activity);
        // Not focusable and with no input type, so the system keyboard never opens and only these
        // keys change the text.
        input.setFocusable(false);
        input.setInputType(InputType.TYPE_NULL);
        input.setGravity(Gravity.CENTER);
        content.addView(input);
        LinearLayout numBox = new LinearLayout(activity);
        numBox.setOrientation(LinearLayout.VERTICAL);
        LinearLayout abcBox = new LinearLayout(activity);
        abcBox.setOrientation(LinearLayout.VERTICAL);
        // The letter layout starts hidden; the abc button and the "123" key switch between the two
        // boxes.
        abcBox.setVisibility(View.GONE);
        content.addView(numBox);
        content.addView(abcBox);
        // Three digit rows, then a last row of abc, 0 and delete, in phone-keypad order.
        String[] digits = {"123", "456", "789"};
        for (String line : digits) {
            LinearLayout r = row(activity, numBox);
            for (char c : line.toCharArray()) charKey(activity, r, c, input, buffer);
        }
        LinearLayout last = row(activity, numBox);
        ImageButton toAbc = new ImageButton(activity);
        toAbc.setContentDescription("abc");
        last.addView(toAbc, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        charKey(activity, last, '0', input, buffer);
        key(activity, last, "删除").setOnClickListener(new DeleteLastCharListener(input, buffer));
        String[] letters = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
        // Collected so SwitchKeyboardListener receives every letter key along with the two boxes.
        java.util.List<Button> letterKeys = new java.util.ArrayList<>();
        for (String line : letters) {
            LinearLayout r = row(activity, abcBox);
            for (char c : line.toCharArray()) letterKeys.add(charKey(activity, r, c, input, buffer));
        }
        LinearLayout abcLast = row(activity, abcBox);
        key(activity, abcLast, "123").setOnClickListener(new LayoutSwitchListener(abcBox, numBox));
        key(activity, abcLast, "删除").setOnClickListener(new BackspaceListener(input, buffer));
        toAbc.setOnClickListener(new SwitchKeyboardListener(letterKeys.toArray(new Button[0]), toAbc, keyShape(),
                new ColorDrawable(Color.TRANSPARENT), numBox, abcBox));
        Button submit = key(activity, row(activity, content), "确定");
        submit.setOnClickListener(new PinSubmitListener(buffer, activity, handler));
        // focusable true lets the popup take touches and Back. The touch interceptor receives the
        // content view, and the dismiss listener receives the activity and handler.
        keyboard = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        keyboard.setTouchInterceptor(new ViewBoundsTouchListener(content));
        keyboard.setOnDismissListener(new PopupDismissListener(activity, handler));
        cancel.setOnClickListener(new View.OnClickListener() {
            // Cancel only closes the popup, leaving confirmed false.
            public void onClick(View v) {
                dismissDialog();
            }
        });
        setBackgroundAlpha(activity, 0.6f);
        // Shown at the bottom of the activity's decor view, across its full width.
        keyboard.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public static void showAuthDialog(Activity activity, Handler handler) {
        show(activity, handler);
    }

    /**
     * 指纹验证：通过后取出启用指纹时保存的密码发 2119；失败或取消时改用密码键盘
     */
    public static void show(final Activity activity, final Handler handler, final String msspId) {
        FingerprintManagerCompat fingerprint = FingerprintManagerCompat.from(activity);
        // Without enrolled fingerprints the PIN keyboard opens at once.
        if (!fingerprint.hasEnrolledFingerprints()) {
            show(activity, handler);
            return;
        }
        final CancellationSignal cancel = new CancellationSignal();
        // The prompt has no positive button; its only button cancels the scan and opens the
        // keyboard instead.
        confirmDialog = simpleDialog(activity, "指纹验证", "请验证已录入的指纹", null, null, "输入密码", new View.OnClickListener() {
            public void onClick(View v) {
                cancel.cancel();
                dismissTipDialog();
                show(activity, handler);
            }
        });
        // No CryptoObject is passed, so the scan only confirms the user; the PIN itself comes from
        // the stored encrypted values.
        fingerprint.authenticate(null, 0, cancel, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                dismissTipDialog();
                try {
                    CoreDataManager data = CoreDataManager.getInstance(activity);
                    // Restores the PIN from the MSSP's _FINGER_IV and _FINGER_ENC_RESULT entries;
                    // any exception here falls back to the keyboard.
                    String pin = RandomUtil.fingerCipher(activity, msspId, data.getValue(msspId, "_FINGER_IV"),
                            data.getValue(msspId, "_FINGER_ENC_RESULT"), false);
                    // Set before 2119 is sent, so the receiver sees a confirmed answer.
                    confirmed = true;
                    CertFileUtil.sendMessage(2119, pin, handler);
                } catch (Exception e) {
                    show(activity, handler);
                }
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // cancel.cancel() from the "输入密码" button also ends in an error callback. Returning
                // here stops the keyboard from being opened a second time.
                if (cancel.isCanceled()) return;
                dismissTipDialog();
                show(activity, handler);
            }
        }, null);
    }

    public static void showFingerAuthDialog(Activity activity, Handler handler, String msspId) {
        show(activity, handler, msspId);
    }

    /**
     * 确认框（不使用密码的证书策略）：确定发 2119（保存的随机PIN），取消发 2115
     */
    public static void show(Activity activity, String notice, Handler handler, DialogType type) {
        dismissDialog();
        confirmed = false;
        // An empty or null notice falls back to the default question; each button's listener gets
        // the Handler, and the confirm listener also gets the DialogType.
        confirmDialog = simpleDialog(activity, "签名确认", StringUtil.isEmpty(notice) ? "确认进行签名？" : notice,
                "确定", new ConfirmClickListener(type, activity, handler), "取消", new CancelClickListener(handler));
    }

    public static void showAlert(Activity activity, String title, String message, String extra, String positiveText,
                                 View.OnClickListener positive, String negativeText, View.OnClickListener negative) {
        // Only one alert exists at a time; extra is appended to message only when it is non-empty.
        dismissAlert();
        alertDialog = simpleDialog(activity, title, StringUtil.isEmpty(extra) ? message : message + extra,
                positiveText, positive, negativeText, negative);
    }

    private static Dialog simpleDialog(Activity activity, String title, String message, String positiveText,
                                       View.OnClickListener positive, String negativeText, View.OnClickListener negative) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // Not cancelable, so Back and outside touches do nothing; the dialog closes only through
        // its button listeners or the dismiss helpers.
        dialog.setCancelable(false);
        View view = ViewFactory.createPopupView(activity);
        ((TextView) view.findViewById(ViewFactory.POPUP_TITLE_ID)).setText(title);
        ((TextView) view.findViewById(ViewFactory.POPUP_MESSAGE_ID)).setText(message);
        Button ok = (Button) view.findViewById(ViewFactory.POPUP_CONFIRM_ID);
        // A null positiveText hides the confirm button, as the fingerprint prompt uses.
        if (positiveText == null) {
            ok.setVisibility(View.GONE);
        } else {
            ok.setText(positiveText);
            ok.setOnClickListener(positive);
        }
        // The negative button is appended to the popup's root view, which therefore must be a
        // LinearLayout.
        if (negativeText != null) {
            Button no = new Button(activity);
            no.setText(negativeText);
            no.setOnClickListener(negative);
            ((LinearLayout) view).addView(no);
        }
        dialog.setContentView(view);
        dialog.show();
        // Returned so the caller can store it in confirmDialog or alertDialog for later dismissal.
        return dialog;
    }
}
