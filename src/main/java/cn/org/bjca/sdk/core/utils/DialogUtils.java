/*
 * Keeps one shared progress dialog bound to the context that created it, and shows toasts.
 * showLoading reuses that dialog for the same context and replaces it for any other. closeLoading
 * dismisses it and clears the field, so the next show builds a new one.
 */
package cn.org.bjca.sdk.core.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import cn.org.bjca.sdk.core.inner.values.ErrorHint;

import java.lang.ref.WeakReference;

public class DialogUtils {
    public static ProgressDialog pbDialog;
    private static WeakReference<Context> mContextRef;

    /**
     * Dismiss errors are only printed, and the field is cleared even when the dialog was not
     * showing.
     */
    public static void closeLoading() {
        if (pbDialog != null) {
            if (pbDialog.isShowing()) {
                try {
                    pbDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            pbDialog = null;
        }
    }

    public static ProgressDialog getLoading(Context context, String str) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(str);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(true);
        return pd;
    }
									
    public static ProgressDialog showLoading(Context context, String str) {
        if (pbDialog == null) {
            mContextRef = new WeakReference<>(context);
            pbDialog = new ProgressDialog(context);
        }
        // Compared by identity. Once the earlier context has been collected, the reference yields
        // null, so a new dialog is created.
        boolean sameContext = context == mContextRef.get();
        if (!sameContext) {
            closeLoading();
            mContextRef = new WeakReference<>(context);
            pbDialog = new ProgressDialog(context);
        }
        pbDialog.setIndeterminate(true);
        pbDialog.setCancelable(true);
        pbDialog.setMessage(str);
        if (pbDialog.isShowing()) {
            pbDialog.dismiss();
        }
        // A failure to show is logged, and the dialog is still returned.
        try {
            pbDialog.show();
        } catch (Exception e) {
            Logs.e("DialogUtils", e);
        }
        return pbDialog;
    }

    public static void showToast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    public static ProgressDialog showLoading(Context context) {
        return showLoading(context, ErrorHint.USER_NETWORK_LOAD);
    }
}
