/*
 * Fetches a signing challenge for the current MSSP ID on a worker thread, using the access token
 * the login flow stored, and hands the outcome to the handler. No mask is shown, unlike the
 * enterprise and delete tasks.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.ChallengePinRequest;
import cn.org.bjca.signet.component.core.bean.protocols.ChallengePinResponse;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.RequestSender;

/**
 * Requests a signing challenge with the stored token and keeps the whole response as JSON in
 * signParamMap under TEMP_ADD_SIGN_RESULT, then notifies with the PIN.
 */
public class ChallengePinTask implements Runnable {

    private Context context;
    private Handler handler;
    /**
     * Not sent to the server; it is only passed back unchanged as the object of message 2033.
     */
    private String pin;

    public ChallengePinTask(Context context, Handler handler, String pin) {
        this.context = context;
        this.handler = handler;
        this.pin = pin;
    }

    @Override
    public void run() {
        try {
            String msspId = AppConfig.getString(context, "CURRENT_MSSP_ID");
            ChallengePinRequest request = new ChallengePinRequest();
            // Algorithm policy and sign type are left null and the memo empty, so the token is the
            // only request field with real content.
            request.setAlgoPolicy(null);
            request.setMemo("");
            request.setSignType(null);
            request.setAccessToken(CoreDataManager.getInstance(context).getValue(msspId, "_TOKEN"));
            ChallengePinResponse response = RequestSender.postJson(context, "m2/reqchallengesign", JsonSerializer.toJson(request), ChallengePinResponse.class);
            // The catch below rewraps every exception, this one included, into a new
            // SignetException built from the message alone.
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(response.getErrMsg());
            }
            // The response is kept as a JSON string rather than as the response object.
            SessionCache.signParamMap.put("TEMP_ADD_SIGN_RESULT", JsonSerializer.toJson(response));
            CertFileUtil.sendMessage(2033, pin, handler);
        } catch (Exception e) {
            CertFileUtil.sendError(new SignetException(e.getMessage()), handler);
        }
    }
}
