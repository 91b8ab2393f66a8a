/*
 * Asks the server to remove one of the user's devices, identified by BUNDLE_KEY_DEVICE_ID in the
 * args bundle. The request is authenticated with the token stored for the current MSSP ID. A "0"
 * error code leads to setSuccessCode and message 2110. Any other code, or a SignetException from
 * the request, reaches the handler through sendError.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.DeleteDeviceRequest;
import cn.org.bjca.signet.component.core.bean.protocols.MsspResponseBase;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.RequestSender;

public class DeleteDeviceTask implements Runnable {

    private Context context;
    private Handler handler;
    private Bundle args;

    private DeleteDeviceTask() {

    }

    public DeleteDeviceTask(Context context, Handler handler, Bundle args) {
        this.context = context;
        this.handler = handler;
        this.args = args;
        // Showing the mask here means constructing the task already affects the UI, before any
        // thread runs it.
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {

            DeleteDeviceRequest deleteDeviceRequest = new DeleteDeviceRequest();

            String msspId = AppConfig.getString(context, "CURRENT_MSSP_ID");
            // args must be non-null. A missing device ID key yields null from getString, and that
            // null is sent as is.
            deleteDeviceRequest.setDeviceID(args.getString("BUNDLE_KEY_DEVICE_ID"));
            deleteDeviceRequest.setAccessToken(CoreDataManager.getInstance(context).getValue(msspId, "_TOKEN"));
            // Version is fixed at 2.0, as in the enterprise seal requests in this package.
            deleteDeviceRequest.setVersion("2.0");

            MsspResponseBase msspResponseBase = RequestSender.postJson(context, "m2/removeuserdevice", JsonSerializer.toJson(deleteDeviceRequest), MsspResponseBase.class);

            if (!msspResponseBase.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(msspResponseBase.getErrMsg());
            }
            // Only the success code is put in resultMap, so the caller learns just that the
            // removal went through.
            SessionCache.setSuccessCode();
            CertFileUtil.sendMessage(2110, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
