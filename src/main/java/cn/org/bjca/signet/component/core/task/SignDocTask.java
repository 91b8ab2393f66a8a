/*
 * Opens a document-signing job at m2/signdocuinit for the document id and seal image in the
 * Bundle. On success the whole response is kept as JSON under TEMP_SIGNDOC_INIT_RESULT for
 * SignDocPinTask, and the job id goes into resultMap. The mask is then lowered and 2118 asks the
 * handler to collect the PIN. On failure the error is written to resultMap and 2110 is sent.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.UserSignDocuInitRequest;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignDocuInitResponse;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.RequestSender;

/**
 * 文档签章初始化（m2/signdocuinit），应答存 TEMP_SIGNDOC_INIT_RESULT，然后发 2118
 */
public class SignDocTask implements Runnable {

    private Context context;
    private Handler handler;
    private Bundle args;

    public SignDocTask(Context context, Handler handler, Bundle args) {
        this.context = context;
        this.handler = handler;
        this.args = args;
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            String msspId = AppConfig.getString(context, "CURRENT_MSSP_ID");
            UserSignDocuInitRequest request = new UserSignDocuInitRequest();
            request.setVersion("2.0");
            request.setAccessToken(CoreDataManager.getInstance(context).getValue(msspId, "_TOKEN"));
            request.setDocuID(args.getString("BUNDLE_KEY_DOCU_ID"));
            // The image string is passed through as it stands; a missing Bundle key gives null.
            request.setSignImage(args.getString("BUNDLE_KEY_DOCU_IMAGE"));
            UserSignDocuInitResponse response = RequestSender.postBean(context, "m2/signdocuinit", request, UserSignDocuInitResponse.class);
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(response.getErrCode(), response.getErrMsg());
            }
            SessionCache.signParamMap.put("TEMP_SIGNDOC_INIT_RESULT", JsonSerializer.toJson(response));
            // Unlike SignTask, the job id comes from the server's response, because the caller
            // only supplies a document id.
            SessionCache.resultMap.put("SIGN_DATA_JOB_ID", response.getSignDataGroupId());
            // The mask comes down before 2118 so the PIN entry that follows is not covered by it.
            DialogHelper.hideMask();
            CertFileUtil.sendMessage(2118, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
