/*
 * Picks the auth dialog when msg.what is 0, and ignores every other code. It reads the stored
 * _FINGER_IV value for activity.msspId. A non-empty value opens the fingerprint auth dialog, and
 * an empty one opens the general auth dialog.
 */
package cn.org.bjca.signet.component.core.activity;

import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.StringUtil;

class FingerIvHandler extends Handler {
    final SignetCoreApiActivity activity;

    FingerIvHandler(SignetCoreApiActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        String fingerIv;
        if (msg.what == 0) {
            try {
                fingerIv = CoreDataManager.getInstance(activity).getValue(activity.msspId, "_FINGER_IV");
            } catch (SignetException e) {
                CertFileUtil.sendException(e, activity.handler);
                // A failed read is forwarded to activity.handler and treated as empty, so the
                // general auth dialog still opens.
                fingerIv = "";
            }
            if (!StringUtil.isEmpty(fingerIv)) {
                DialogHelper.showFingerAuthDialog(activity, activity.handler, activity.msspId);
            } else {
                DialogHelper.showAuthDialog(activity, activity.handler);
            }
        }
    }
}
