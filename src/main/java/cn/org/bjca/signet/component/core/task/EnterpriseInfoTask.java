/*
 * Builds a combined view of the enterprise's seals. One m2/getenterpriseseal call returns the
 * enterprise name and seal list, then one m2/getenterprisesealimage call per seal fetches that
 * seal's image. Each seal name is paired with its image in an EnterPriseImage. The list and the
 * name go into an EnterpriseResultInfo, stored under ENTERPRISE_SEAL_TOTAL before message 2110 is
 * sent. The token read at the start authenticates every call, and the first failing call ends the
 * task with an error.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.params.EnterPriseImage;
import cn.org.bjca.signet.component.core.bean.params.EnterpriseResultInfo;
import cn.org.bjca.signet.component.core.bean.params.EnterpriseSeal;
import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealImageRequest;
import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealImageResponse;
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

import java.util.ArrayList;
import java.util.List;

public class EnterpriseInfoTask implements Constants.BundleKey, Constants.ErrorCode, Constants.ErrorMsg,
        Constants.RequestCode, Constants.ApiPath, Runnable {

    private Context context;
    private Handler handler;
    private Bundle args;

    private EnterpriseInfoTask() {

    }

    public EnterpriseInfoTask(Context context, Handler handler, Bundle args) {
        this.context = context;
        this.handler = handler;
        this.args = args;
        // The mask goes up on construction, before the first network call.
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            String msspId = AppConfig.getString(context, "CURRENT_MSSP_ID");
            EnterPriseSealRequest request = new EnterPriseSealRequest();

            // Read once and reused for every image request, so all calls in one run send the same
            // token.
            String token = CoreDataManager.getInstance(context).getValue(msspId, "_TOKEN");

            request.setAccessToken(token);
            request.setVersion("2.0");

            EnterpriseResultInfo enterpriseResultInfo = new EnterpriseResultInfo();
            // Filled in the server's seal order. If the server lists no seals it stays empty, and
            // the result is still stored and reported as success.
            List<EnterPriseImage> enterPriseImageList = new ArrayList<>();

            EnterPriseSealResponse response = RequestSender.postJson(context, "m2/getenterpriseseal", JsonSerializer.toJson(request), EnterPriseSealResponse.class);
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(response.getErrMsg());
            }

            enterpriseResultInfo.setGongsiname(response.getName());

            // Requests run one after another on this thread, so n seals mean n+1 round trips; for
            // example, three seals give four calls.
            for (EnterpriseSeal enterpriseSeal : response.getEnterpriseSeal()) {
                EnterPriseSealImageRequest imageRequest = new EnterPriseSealImageRequest();
                imageRequest.setAccessToken(token);
                imageRequest.setImageID(enterpriseSeal.getImageID());
                imageRequest.setVersion("2.0");
                EnterPriseSealImageResponse imageResponse = RequestSender.postJson(context, "m2/getenterprisesealimage", JsonSerializer.toJson(imageRequest), EnterPriseSealImageResponse.class);
                // A failure on any image discards the images already fetched: nothing is stored
                // and only the error is sent.
                if (!imageResponse.getErrCode().equalsIgnoreCase("0")) {
                    throw new SignetException(imageResponse.getErrMsg());
                }
                EnterPriseImage enterPriseImage = new EnterPriseImage();
                enterPriseImage.setName(enterpriseSeal.getName());
                // The image string from the response is stored unchanged in the imgurl field.
                enterPriseImage.setImgurl(imageResponse.getImage());
                enterPriseImageList.add(enterPriseImage);
            }
            enterpriseResultInfo.setValue(enterPriseImageList);

            // The success code and the result are both set before message 2110, so the receiver
            // finds them in place.
            SessionCache.setSuccessCode();
            SessionCache.resultMap.put("ENTERPRISE_SEAL_TOTAL", enterpriseResultInfo);

            CertFileUtil.sendMessage(2110, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
