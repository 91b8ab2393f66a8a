/*
 * Submits the data to be signed as a new server-side signing job and passes its reply on to the
 * PIN step. The constructor shows the mask. run reads the current user's token, takes algorithm,
 * data type, sign type and memo from the Bundle and the data list from SessionCache, then posts
 * the request. On success the reply JSON is kept under TEMP_ADD_SIGN_RESULT for PinSubmitTask or
 * DataRequestTask to parse, and 2118 is sent; any SignetException goes to sendError instead.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.protocols.AddSignDataJobRequest;
import cn.org.bjca.signet.component.core.bean.protocols.AddSignDataJobResponse;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.RequestSender;

import java.util.List;

/**
 * 由客户端提交待签数据建立签名任务（m2/addsigndatajob），应答存 TEMP_ADD_SIGN_RESULT，然后发 2118
 */
public class AddSignTask implements Runnable {

    private Context context;
    private Handler handler;
    private Bundle args;

    public AddSignTask(Context context, Handler handler, Bundle args) {
        this.context = context;
        this.handler = handler;
        this.args = args;
        DialogHelper.showMask(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            String msspId = AppConfig.getString(context, "CURRENT_MSSP_ID");
            AddSignDataJobRequest request = new AddSignDataJobRequest();
            request.setVersion("2.0");
            // The token is stored per user: the row is the msspId that PinCertTask.precheck saved
            // in AppConfig, and the column is _TOKEN.
            request.setAccessToken(CoreDataManager.getInstance(context).getValue(msspId, "_TOKEN"));
            request.setAlgoPolicy(args.getString("BUNDLE_KEY_ADD_SIGN_ALGO"));
            request.setDataType(args.getString("BUNDLE_KEY_ADD_SIGN_DATATYPE"));
            request.setSignType(args.getString("BUNDLE_KEY_ADD_SIGN_TYPE"));
            request.setMemo(args.getString("BUNDLE_KEY_ADD_MEMO"));
            // Whatever is stored under SIGN_DATA_LIST is sent as is; the cast is unchecked, and a
            // missing entry gives null.
            request.setSignDataInfos((List<SignDataInfos>) SessionCache.resultMap.get("SIGN_DATA_LIST"));
            AddSignDataJobResponse response = RequestSender.postBean(context, "m2/addsigndatajob", request, AddSignDataJobResponse.class);
            // Server codes are compared case-insensitively against "0"; any other code stops the
            // flow before anything is cached.
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(response.getErrCode(), response.getErrMsg());
            }
            // Stored as JSON but later parsed as UserSignInitResponse, so only matching JSON field
            // names carry over.
            SessionCache.signParamMap.put("TEMP_ADD_SIGN_RESULT", JsonSerializer.toJson(response));
            SessionCache.resultMap.put("SIGN_DATA_JOB_ID", response.getSignDataGroupId());
            DialogHelper.hideMask();
            CertFileUtil.sendMessage(2118, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
