/*
 * Submit button for PIN entry: a buffer shorter than 6 characters gets a toast and nothing is
 * sent; otherwise the dialog is marked confirmed and the PIN text is posted with code 2119.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

final class PinSubmitListener implements View.OnClickListener {
    final StringBuffer buffer;
    final Context context;
    final Handler handler;

    PinSubmitListener(StringBuffer buffer, Context context, Handler handler) {
        this.buffer = buffer;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {

        String pin = this.buffer.toString();
        if (pin.length() < 6) {

            Toast.makeText(this.context, "请输入6-12位密码", Toast.LENGTH_SHORT).show();

        } else {
            // Set before sending so a later dismiss through PopupDismissListener does not also
            // post 2115.
            DialogHelper.confirmed = true;
            CertFileUtil.sendMessage(2119, pin, this.handler);
        }
    }
}
