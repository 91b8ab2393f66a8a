/*
 * Checks the server-side key state for the MSSP ID passed in the args bundle, which need not be
 * the current one held in AppConfig. It fails early, without a network call, when no local
 * certificate exists. It also fails when the server reports an error or a PIN_LOCKED state.
 * Otherwise it sets the success code and sends message 2110.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateRequest;
import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateResponse;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.RequestSender;

public class KeyStateTask implements Runnable {

    private Context context;
    private Bundle args;
    private Handler handler;

    private KeyStateTask() {
    }

    /**
     * Like ChallengePinTask, this constructor shows no mask.
     */
    public KeyStateTask(Context context, Bundle args, Handler handler) {
        this.context = context;
        this.args = args;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            String mssp_id = args.getString("BUNDLE_KEY_MSSP_ID");

            // The local check comes first, so a missing certificate yields 0x14300001 without
            // contacting the server.
            if (!CoreDataManager.getInstance(context).hasCert(mssp_id)) {
                throw new SignetException("0x14300001", "本地无证书");
            }

            String accessToken = CoreDataManager.getInstance(context).getValue(mssp_id, "_TOKEN");

            GetKeyStateRequest request = new GetKeyStateRequest();
            request.setAccessToken(accessToken);
            // Uses postBean with the request object rather than postJson with a serialized string.
            GetKeyStateResponse response = RequestSender.postBean(context, "m2/getuserkeystate", request, GetKeyStateResponse.class);

            if (!response.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(response.getErrMsg());
            }

            // A locked key becomes an error whose message includes the formatted lock time from
            // the response; any other state counts as success.
            if (response.getState().equalsIgnoreCase("PIN_LOCKED")) {
                throw new SignetException("密钥已冻结,请 " + CertFileUtil.formatLockTime(response.getLockTime()) + "后重试");
            }
            SessionCache.setSuccessCode();
            CertFileUtil.sendMessage(2110, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
