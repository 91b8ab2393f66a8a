/*
 * Second PIN submit button with the same check as the first: fewer than 6 buffered characters show
 * a toast, and a PIN of 6 or more marks the dialog confirmed and is posted with code 2119.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

final class SecondPinSubmitListener implements View.OnClickListener {
    final StringBuffer buffer;
    final Context context;
    final Handler handler;

    SecondPinSubmitListener(StringBuffer buffer, Context context, Handler handler) {
        this.buffer = buffer;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        String pin = this.buffer.toString();
        // For "12345" the length is 5, so only the toast shows and nothing is posted.
        if (pin.length() < 6) {

            Toast.makeText(this.context, "请输入6-12位密码", Toast.LENGTH_SHORT).show();

        } else {
            DialogHelper.confirmed = true;
            CertFileUtil.sendMessage(2119, pin, this.handler);
        }
    }
}
