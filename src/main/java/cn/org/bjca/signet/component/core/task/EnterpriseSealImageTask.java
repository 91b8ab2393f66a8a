/*
 * Fetches one enterprise seal image by the ID in BUNDLE_KEY_IMAGEID, using the token stored for
 * the current MSSP ID. On a "0" code it stores the image under ENTERPRISE_SEAL_IMAGE and sends
 * message 2110. It makes the same per-seal request EnterpriseInfoTask makes inside its loop. A
 * server error or request failure goes to the handler through sendError instead.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealImageRequest;
import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealImageResponse;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.callback2.Constants;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.RequestSender;

public class EnterpriseSealImageTask implements Constants.BundleKey, Constants.ApiPath, Runnable {

    private Context context;
    private Handler handler;
    private Bundle args;

    private EnterpriseSealImageTask() {

    }

    public EnterpriseSealImageTask(Context context, Handler handler, Bundle args) {
        this.context = context;
        this.handler = handler;
        this.args = args;
        // The mask is shown on construction, before run starts.
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            String msspId = AppConfig.getString(context, "CURRENT_MSSP_ID");
            // A missing key gives null from getString, and that null is sent as the image ID.
            String imageId = args.getString("BUNDLE_KEY_IMAGEID");
            EnterPriseSealImageRequest request = new EnterPriseSealImageRequest();
            request.setAccessToken(CoreDataManager.getInstance(context).getValue(msspId, "_TOKEN"));
            request.setVersion("2.0");
            request.setImageID(imageId);
            EnterPriseSealImageResponse response = RequestSender.postJson(context, "m2/getenterprisesealimage", JsonSerializer.toJson(request), EnterPriseSealImageResponse.class);
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(response.getErrMsg());
            }

            // The success code and image are stored before the handler is told, so whoever handles
            // 2110 can read the image.
            SessionCache.setSuccessCode();
            SessionCache.resultMap.put("ENTERPRISE_SEAL_IMAGE", response.getImage());

            CertFileUtil.sendMessage(2110, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
