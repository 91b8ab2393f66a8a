/*
 * Keeps at most one indeterminate progress dialog for the app, tied to the Context that built it.
 * showProgress reuses that dialog or rebuilds it when the Context changes, dismissprogress only
 * hides it, and removeDialog also drops both static references.
 */
package cn.org.bjca.wcert.ywq.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的等待对话框
 */
public class LoadingDialog {

    private static ProgressDialog mDialog;
    private static Context mContext;

    public static void showProgress(Context context, String msg, boolean cancelable) {
        // A dialog belongs to the window of the Context that created it, so a different Context
        // dismisses the old one and builds a new one.
        if (mDialog == null || mContext != context) {
            removeDialog();
            mDialog = new ProgressDialog(context);
            mContext = context;
        }
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(cancelable);
        mDialog.setMessage(msg);
        // A second call while the dialog is showing only updates its message and cancelability.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public static void dismissprogress() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public static void removeDialog() {
        dismissprogress();
        mDialog = null;
        mContext = null;
    }
}
