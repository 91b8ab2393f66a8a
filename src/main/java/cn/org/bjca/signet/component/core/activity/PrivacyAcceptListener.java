package cn.org.bjca.signet.component.core.activity;

import android.view.View;

import cn.org.bjca.signet.component.core.config.SignetConfig;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

/**
 * Allow button of the privacy dialog. Only reset request codes store the accepted status.
 * runRequest follows unless the save failed.
 */
class PrivacyAcceptListener implements View.OnClickListener {
    final ApiActivityHandler handler;

    PrivacyAcceptListener(ApiActivityHandler handler) {
        this.handler = handler;
    }

    public void onClick(View v) {
        DialogHelper.dismissAlert();
        if (SignetConfig.resetCodes.contains(handler.activity.reqCode)) {
            try {
                CoreDataManager.getInstance(handler.activity).setValue(handler.activity.msspId, "_PRIVACY_READ_STATUS", "true");
            } catch (Exception e) {
                handler.activity.showError("0x12200000", "异常:" + e.getMessage());
                return;
            }
        }
        handler.activity.runRequest();
    }
}
