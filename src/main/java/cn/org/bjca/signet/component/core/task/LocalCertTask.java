/*
 * Fetches a challenge to sign from the server as the first step of offline certificate setup. The
 * request carries an empty memo and the current user's token. The reply JSON goes to
 * TEMP_ADD_SIGN_RESULT, where PinSubmitTask reads it when REQ_CODE is 1050; the mask is then
 * hidden and 2118 is sent. A non-zero code skips all of this and reaches sendError.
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
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.RequestSender;

/**
 * 申请离线证书的第一步：取一份挑战签名（m2/reqchallengesign）存 TEMP_ADD_SIGN_RESULT，发 2118 输入PIN；
 * PIN验证通过后由 PinSubmitTask 生成离线密钥并申请证书（m2/reqlocalcert）
 */
public class LocalCertTask implements Runnable {

    private Context context;
    private Handler handler;

    public LocalCertTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            String msspId = AppConfig.getString(context, "CURRENT_MSSP_ID");
            ChallengePinRequest request = new ChallengePinRequest();
            request.setMemo("");
            request.setAccessToken(CoreDataManager.getInstance(context).getValue(msspId, "_TOKEN"));
            ChallengePinResponse response = RequestSender.postBean(context, "m2/reqchallengesign", request, ChallengePinResponse.class);
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(response.getErrCode(), response.getErrMsg());
            }
            // Stored as the JSON of a ChallengePinResponse but read back as UserSignInitResponse,
            // so shared JSON field names are what carry over.
            SessionCache.signParamMap.put("TEMP_ADD_SIGN_RESULT", JsonSerializer.toJson(response));
            // Hidden before 2118, as in AddSignTask, whose JSON feeds the same PIN step.
            DialogHelper.hideMask();
            CertFileUtil.sendMessage(2118, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
