/*
 * On popup dismiss, restores the activity window alpha on the UI thread and, unless
 * DialogHelper.confirmed was set, posts code 2115 with no payload.
 */
package cn.org.bjca.signet.component.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
    final Context context;
    final Handler handler;

    PopupDismissListener(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onDismiss() {
        ((Activity) this.context).runOnUiThread(new RestoreWindowAlphaRunnable(this));
        // confirmed is set by the confirm and submit listeners before the dialog closes.
        if (!DialogHelper.confirmed) {

            CertFileUtil.sendMessage(2115, null, this.handler);
        }
    }
}
