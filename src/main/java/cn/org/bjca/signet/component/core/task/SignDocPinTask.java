/*
 * Finishes a document signing with the PIN the user entered, using the init result that
 * SignDocTask saved in SessionCache. It must run after SignDocTask has succeeded, since
 * TEMP_SIGNDOC_INIT_RESULT supplies the data infos, algorithm, data type and group id. The result
 * and any error both reach the handler as 2110.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignDocuInitResponse;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.RandomUtil;

import java.util.List;

/**
 * 用PIN完成文档签章（m2/signdocufinish）
 */
public class SignDocPinTask implements Runnable {

    private Context context;
    private String pin;
    private Handler handler;

    public SignDocPinTask(Context context, String pin, Handler handler) {
        this.context = context;
        this.pin = pin;
        this.handler = handler;
        // The keyboard or confirm box is closed before the mask is shown. Both calls go through
        // DialogHelper's main-thread queue in call order, so the hide inside dismissDialog cannot
        // remove the new mask.
        DialogHelper.dismissDialog();
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            String msspId = AppConfig.getString(context, "CURRENT_MSSP_ID");
            // The init response was stored as JSON text and is parsed back into its bean here.
            UserSignDocuInitResponse init = JsonSerializer.fromJson(SessionCache.signParamMap.get("TEMP_SIGNDOC_INIT_RESULT"), UserSignDocuInitResponse.class);
            List<SignDataInfos> list = RandomUtil.buildSignDataList(context, init.getSignDataInfos(), init.getSignAlgo(),
                    "SIGN", init.getDataType(), msspId, pin);
            String token = CoreDataManager.getInstance(context).getValue(msspId, "_TOKEN");
            // The group id from the init response ties this submission to the job opened at
            // m2/signdocuinit.
            PinSubmitTask.finishSign(context, "m2/signdocufinish", token, init.getSignDataGroupId(), list, init.getSignAlgo(), "SIGN", msspId);
            CertFileUtil.sendMessage(2110, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
