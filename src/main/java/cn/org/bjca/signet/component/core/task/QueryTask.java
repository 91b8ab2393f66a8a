/*
 * Fetches a document's signing status, address, seal location and seal image from
 * m2/getsignlocation and publishes them through SessionCache. The constructor raises the loading
 * mask on the caller's thread, and run does the blocking request, so run is meant for a worker
 * thread. Success and failure both end in message 2110. The handler tells them apart by what
 * SessionCache holds: the success code plus these four entries, or ERR_CODE and ERR_MSG.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.DocuInfoRequest;
import cn.org.bjca.signet.component.core.bean.protocols.DocuInfoResponse;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.RequestSender;

/**
 * 查询文档签章信息（m2/getsignlocation）：状态、地址、签章位置与签章图片
 */
public class QueryTask implements Runnable {

    private Context context;
    private Handler handler;
    private Bundle args;

    public QueryTask(Context context, Handler handler, Bundle args) {
        this.context = context;
        this.handler = handler;
        this.args = args;
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            // The access token is stored per MSSP id under the "_TOKEN" key, so CURRENT_MSSP_ID
            // must be set before this task runs.
            String msspId = AppConfig.getString(context, "CURRENT_MSSP_ID");
            DocuInfoRequest request = new DocuInfoRequest();
            request.setAccessToken(CoreDataManager.getInstance(context).getValue(msspId, "_TOKEN"));
            request.setVersion("2.0");
            request.setDocuID(args.getString("BUNDLE_KEY_DOCU_ID"));
            DocuInfoResponse response = RequestSender.postBean(context, "m2/getsignlocation", request, DocuInfoResponse.class);
            // Any code other than "0" (compared ignoring case) becomes a SignetException and takes
            // the error path.
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(response.getErrCode(), response.getErrMsg());
            }
            SessionCache.setSuccessCode();
            SessionCache.resultMap.put("DOCU_STATUS", response.getDocuStatus());
            SessionCache.resultMap.put("DOCU_URL", response.getDocuURL());
            SessionCache.resultMap.put(SessionCache.SEAL_LOCATION, response.getLocation());
            SessionCache.resultMap.put("DOCU_SEAL_IMAGE", response.getSignImage());
            CertFileUtil.sendMessage(2110, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
