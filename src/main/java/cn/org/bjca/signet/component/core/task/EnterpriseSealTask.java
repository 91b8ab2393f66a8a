/*
 * Fetches the enterprise name and seal list with the token stored for the current MSSP ID. On a
 * "0" code it stores them under ENTERPRISE_NAME and ENTERPRISE_SEAL_LIST, then sends message 2110.
 * Unlike EnterpriseInfoTask it makes no image requests. Each seal entry keeps an image ID that
 * EnterpriseSealImageTask can resolve.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealRequest;
import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealResponse;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.callback2.Constants;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.RequestSender;

public class EnterpriseSealTask implements Constants.ErrorCode, Constants.ErrorMsg, Constants.RequestCode, Constants.ApiPath, Runnable {

    private Context context;
    private Handler handler;

    private EnterpriseSealTask() {

    }

    public EnterpriseSealTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // The mask is shown on construction, before any request is made.
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            String msspId = AppConfig.getString(context, "CURRENT_MSSP_ID");
            EnterPriseSealRequest request = new EnterPriseSealRequest();
            request.setAccessToken(CoreDataManager.getInstance(context).getValue(msspId, "_TOKEN"));
            request.setVersion("2.0");

            EnterPriseSealResponse response = RequestSender.postJson(context, "m2/getenterpriseseal", JsonSerializer.toJson(request), EnterPriseSealResponse.class);
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(response.getErrMsg());
            }

            SessionCache.setSuccessCode();
            SessionCache.resultMap.put("ENTERPRISE_NAME", response.getName());
            // The list object from the response is stored directly, not converted into
            // EnterPriseImage entries.
            SessionCache.resultMap.put("ENTERPRISE_SEAL_LIST", response.getEnterpriseSeal());

            // Message 2110 is sent only after both entries are stored.
            CertFileUtil.sendMessage(2110, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
