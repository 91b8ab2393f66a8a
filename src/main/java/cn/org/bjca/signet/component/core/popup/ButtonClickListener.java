/*
 * Confirm-button handler for PopupDialog: stops any shared TimerUtil timer, closes the dialog and
 * posts code 2115 to the builder's handler.
 */
package cn.org.bjca.signet.component.core.popup;

import android.os.Message;
import android.view.View;

import cn.org.bjca.signet.component.core.utils.TimerUtil;

class ButtonClickListener implements View.OnClickListener {

  final PopupDialog.Builder builder;
  final PopupDialog dialog;

  ButtonClickListener(PopupDialog.Builder builder, PopupDialog dialog) {
    this.builder = builder;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    // Cleared before dismiss() so DialogDismissListener does not post a second 2115 for the same
    // close.
    PopupDialog.notifyOnDismiss = false;

    if (TimerUtil.timer != null) {

      TimerUtil.timer.cancel();

    }
    TimerUtil.timer = null;

    dialog.dismiss();

    Message errorMsg = Message.obtain();

    errorMsg.what = 2115;

    builder.handler.sendMessage(errorMsg);
  }
}
