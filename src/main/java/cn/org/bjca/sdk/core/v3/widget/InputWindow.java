/*
 * Builds and shows AlertDialogs from static methods, with button texts localized through text().
 * The static shown field tracks the one open dialog. show first hides any earlier dialog, and each
 * button or cancel path clears the field before calling the listener, so a listener can open the
 * next window at once. hide dismisses without calling any listener, so a caller that hides owes
 * its own answer.
 */
package cn.org.bjca.sdk.core.v3.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.InputType;
import android.widget.EditText;

import cn.org.bjca.sdk.core.inner.values.GlobalValue;
import cn.org.bjca.wcert.ywq.R;

import java.util.Locale;

/**
 * The SDK's windows: a title, a message, an optional input field (a code or a PIN), OK and cancel.
 * One is shown at a time; its texts follow the SDK's language (setLanguage).
 */
public final class InputWindow {
    /**
     * Input kinds: no field, a plain numeric field, or a numeric field that masks its digits.
     */
    public static final int INPUT_NONE = 0;
    public static final int INPUT_CODE = 1;
    public static final int INPUT_PIN = 2;

    /**
     * The open dialog, or null; it is cleared before each listener call.
     */
    private static AlertDialog shown;

    /** What the user did with the window. */
    public interface OnInput {
        void onOk(String text);

        void onCancel();
    }

    /** A text of the SDK in its language. */
    public static String text(Context context, int resId, Object... args) {
        // The configuration is copied so the app's own resources keep their locale; only the
        // derived context uses the SDK language.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        // The language code from GlobalValue selects the matching string resources, with the
        // defaults used when none match.
        config.setLocale(new Locale(GlobalValue.getInstance().getLanguage()));
        return context.createConfigurationContext(config).getString(resId, args);
    }

    /** A finishing activity shows nothing: that is a cancel. */
    public static void show(Activity activity, String title, String message, int input, int okText, final OnInput listener) {
        // Any earlier window goes away without an answer.
        hide();
        if (activity.isFinishing()) {
            // Answered synchronously, before show returns.
            listener.onCancel();
            return;
        }
        // With INPUT_NONE, setView receives null, so the dialog shows only its title and message.
        final EditText edit = input == INPUT_NONE ? null : new EditText(activity);
        if (edit != null) {
            edit.setSingleLine();
            edit.setInputType(input == INPUT_PIN
                    ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_CLASS_NUMBER);
        }
        shown = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setView(edit)
                .setPositiveButton(text(activity, okText), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shown = null;
                        // A window without input answers OK with an empty string, never null.
                        listener.onOk(edit == null ? "" : edit.getText().toString());
                    }
                })
                .setNegativeButton(text(activity, R.string.ywx_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shown = null;
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        shown = null;
                        listener.onCancel();
                    }
                })
                .create();
        shown.show();
    }

    /** Closes the window shown, without an answer to it. */
    public static void hide() {
        if (shown != null) {
            AlertDialog dialog = shown;
            // dismiss, unlike cancel, does not run the OnCancelListener, so the listener gets no
            // answer.
            shown = null;
            dialog.dismiss();
        }
    }
}
