/*
 * Confirm button for DialogHelper dialogs: marks the dialog confirmed and dismisses it; only for
 * TYPE_CONFIRM it then posts code 2119 with the stored _RANDOM_PIN value for the id under
 * CURRENT_MSSP_ID, or passes a SignetException to sendError.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;

final class ConfirmClickListener implements View.OnClickListener {
    final DialogHelper.DialogType type;
    final Context context;
    final Handler handler;

    ConfirmClickListener(DialogHelper.DialogType type, Context context, Handler handler) {
        this.type = type;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        // Set before dismissDialog so a dismiss listener that checks it, such as
        // PopupDismissListener, does not also post 2115.
        DialogHelper.confirmed = true;
        DialogHelper.dismissDialog();
        if (this.type == DialogHelper.DialogType.TYPE_CONFIRM) {


            try {

                CertFileUtil.sendMessage(2119, CoreDataManager.getInstance(this.context).getValue(AppConfig.getValue(this.context, "CURRENT_MSSP_ID"), "_RANDOM_PIN"), this.handler);

            } catch (SignetException e) {

                CertFileUtil.sendError(e, this.handler);
            }
        }
    }
}
