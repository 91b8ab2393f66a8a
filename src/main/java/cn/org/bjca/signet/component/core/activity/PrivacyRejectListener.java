/*
 * Deny button of the privacy dialog. For reset request codes it saves "false" under
 * _PRIVACY_READ_STATUS. It then always ends the request with 0x14100002, the error for a rejected
 * privacy policy.
 */
package cn.org.bjca.signet.component.core.activity;

import android.view.View;

import cn.org.bjca.signet.component.core.config.SignetConfig;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

class PrivacyRejectListener implements View.OnClickListener {
    final ApiActivityHandler handler;

    PrivacyRejectListener(ApiActivityHandler handler) {
        this.handler = handler;
    }

    public void onClick(View v) {
        DialogHelper.dismissAlert();
        if (SignetConfig.resetCodes.contains(handler.activity.reqCode)) {
            try {
                CoreDataManager.getInstance(handler.activity).setValue(handler.activity.msspId, "_PRIVACY_READ_STATUS", "false");
            } catch (Exception e) {
                // There is no return here, so the rejection error below still follows this save
                // error.
                handler.activity.showError("0x12200000", "异常:" + e.getMessage());
            }
        }
        handler.activity.showError("0x14100002", "用户不接受隐私协议，功能无法正常执行");
    }
}
