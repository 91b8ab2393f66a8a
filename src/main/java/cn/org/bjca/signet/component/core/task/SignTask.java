/*
 * Fetches a signing job by its group id from m2/signinit and keeps the response as JSON under
 * TEMP_SIGNINIT_RESULT for the PIN step. It records the id as SIGN_DATA_JOB_ID and sends 2118 so
 * the handler can ask for the PIN. Errors are written to resultMap and reported with 2110.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitRequest;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitResponse;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.RequestSender;

/**
 * 取签名任务（m2/signinit），应答存 TEMP_SIGNINIT_RESULT，然后发 2118 输入PIN
 */
public class SignTask implements Runnable {

    private Context context;
    private Handler handler;
    private String signId;

    public SignTask(Context context, Handler handler, String signId) {
        this.context = context;
        this.handler = handler;
        this.signId = signId;
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            String msspId = AppConfig.getString(context, "CURRENT_MSSP_ID");
            UserSignInitRequest request = new UserSignInitRequest();
            request.setAccessToken(CoreDataManager.getInstance(context).getValue(msspId, "_TOKEN"));
            request.setVersion("2.0");
            // signId is sent as given and, on success, echoed unchanged into resultMap as the job
            // id.
            request.setSignDataGroupId(signId);
            UserSignInitResponse response = RequestSender.postBean(context, "m2/signinit", request, UserSignInitResponse.class);
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(response.getErrCode(), response.getErrMsg());
            }
            SessionCache.signParamMap.put("TEMP_SIGNINIT_RESULT", JsonSerializer.toJson(response));
            SessionCache.resultMap.put("SIGN_DATA_JOB_ID", signId);
            // Lowered before 2118 so the PIN keyboard or confirm box is not hidden behind the
            // mask.
            DialogHelper.hideMask();
            CertFileUtil.sendMessage(2118, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
