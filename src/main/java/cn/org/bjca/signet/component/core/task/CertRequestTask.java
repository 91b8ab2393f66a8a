/*
 * Uploads a seal image for the current user and, only after the server accepts it, saves it
 * locally and publishes it as the result. The token comes from CoreDataManager under the msspId
 * held in AppConfig. Success stores the image under _HANDWRITE_IMG, sets the success code, puts
 * USER_SIGN_IMAGE and sends 2110. A server error skips all of that and goes to sendError.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.MsspResponseBase;
import cn.org.bjca.signet.component.core.bean.protocols.UpdateSealRequest;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.RequestSender;

/**
 * 上传签章插件给出的手写签名或图片（m/updatepersonalseal），保存为 _HANDWRITE_IMG 并作为结果 USER_SIGN_IMAGE
 */
public class CertRequestTask implements Runnable {

    private Context context;
    private Handler handler;
    private String image;

    public CertRequestTask(Context context, Handler handler, String image) {
        this.context = context;
        this.handler = handler;
        this.image = image;
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            String msspId = AppConfig.getString(context, "CURRENT_MSSP_ID");
            UpdateSealRequest request = new UpdateSealRequest();
            request.setAccessToken(CoreDataManager.getInstance(context).getValue(msspId, "_TOKEN"));
            request.setVersion("2.0");
            request.setSignImage(image);
            MsspResponseBase response = RequestSender.postBean(context, "m/updatepersonalseal", request, MsspResponseBase.class);
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(response.getErrCode(), response.getErrMsg());
            }
            // Written only after a "0" code, so a rejected upload leaves the previously stored
            // image in place.
            CoreDataManager.getInstance(context).setValue(msspId, "_HANDWRITE_IMG", image);
            SessionCache.setSuccessCode();
            SessionCache.resultMap.put("USER_SIGN_IMAGE", image);
            CertFileUtil.sendMessage(2110, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
