/*
 * Cancel button: closes the current DialogHelper dialog, then posts code 2115 with no payload to
 * the given handler.
 */
package cn.org.bjca.signet.component.core.utils;

import android.os.Handler;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final Handler handler;

    CancelClickListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.dismissDialog();
        CertFileUtil.sendMessage(2115, null, this.handler);
    }
}
