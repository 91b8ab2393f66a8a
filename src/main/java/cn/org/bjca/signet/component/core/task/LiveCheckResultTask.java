/*
 * Sends the liveness check result to the server in encrypted form. The value under
 * LIVECHECK_HACK_INFO is turned into UTF-8 bytes and sealed in a PKCS#7 envelope for the service
 * certificate passed to the constructor. The envelope is then Base64-encoded and posted with the
 * app id and the current msspId. 2021 follows only if both the envelope step and the server report
 * success.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.protocols.MsspResponseBase;
import cn.org.bjca.signet.component.core.bean.protocols.UploadLiveImageRequest;
import cn.org.bjca.signet.component.core.bean.results.EncryptEnvlopeResult;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.RequestSender;

/**
 * 上传活体检测结果（LIVECHECK_HACK_INFO，用已验证的服务证书加密，m2/uploadliveimageEncrypt），通过后发 2021 加载激活页面
 */
public class LiveCheckResultTask implements Runnable {

    private Context context;
    private String serviceCert;
    private Handler handler;

    public LiveCheckResultTask(Context context, String serviceCert, Handler handler) {
        this.context = context;
        this.serviceCert = serviceCert;
        this.handler = handler;
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            // String.valueOf turns a missing entry into the text "null", which is then encrypted
            // and sent like any other value.
            byte[] liveInfo = String.valueOf(SessionCache.resultMap.get("LIVECHECK_HACK_INFO")).getBytes("UTF-8");
            EncryptEnvlopeResult envelope = SignetToolApi.Pkcs7EncryptEnvlope(serviceCert, 1, liveInfo, liveInfo.length);
            // The envelope result needs an exact, case-sensitive match against the full hex code,
            // unlike the server checks below.
            if (!"0x00000000".equals(envelope.getErrCode())) {
                throw new SignetException(envelope.getErrCode(), envelope.getErrMsg());
            }
            UploadLiveImageRequest request = new UploadLiveImageRequest();
            request.setAppId(AppConfig.getString(context, "APP_ID"));
            request.setVersion("2.0");
            request.setMsspID(AppConfig.getString(context, "CURRENT_MSSP_ID"));
            request.setLiveImage(Base64.encodeToString(envelope.getEnvlope(), Base64.NO_WRAP));
            MsspResponseBase response = RequestSender.postBean(context, "m2/uploadliveimageEncrypt", request, MsspResponseBase.class);
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(response.getErrCode(), response.getErrMsg());
            }
            CertFileUtil.sendMessage(2021, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        } catch (java.io.UnsupportedEncodingException e) {
            CertFileUtil.sendError(new SignetException("异常:" + e.getMessage()), handler);
        }
    }
}
