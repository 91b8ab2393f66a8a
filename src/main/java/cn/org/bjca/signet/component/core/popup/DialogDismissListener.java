/*
 * Dismiss handler for PopupDialog: while the static notifyOnDismiss flag is still set, it stops
 * the shared TimerUtil timer and posts code 2115 to the builder's handler.
 */
package cn.org.bjca.signet.component.core.popup;

import android.os.Message;
import android.widget.PopupWindow;

import cn.org.bjca.signet.component.core.utils.TimerUtil;

class DialogDismissListener implements PopupWindow.OnDismissListener {
  final PopupDialog.Builder builder;

  DialogDismissListener(PopupDialog.Builder builder) {
    this.builder = builder;
  }

  @Override
  public void onDismiss() {

    // Cleared only by ButtonClickListener just before it dismisses; PopupDialog.Builder.create()
    // sets it back to true.
    if (PopupDialog.notifyOnDismiss) {

      if (TimerUtil.timer != null) {

        TimerUtil.timer.cancel();

      }
      TimerUtil.timer = null;
      Message errorMsg = Message.obtain();

      errorMsg.what = 2115;

      builder.handler.sendMessage(errorMsg);
    }
  }
}
