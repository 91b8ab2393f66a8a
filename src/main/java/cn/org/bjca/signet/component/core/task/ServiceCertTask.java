/*
 * Starts live checking in two stages. It first fetches the server's application certificate and
 * validates it against the bundled root certificate. Only if validation succeeds does it hand the
 * certificate to LiveCheckLauncher on the UI thread. A non-200 status or a failed validation
 * stores error 0x12200000 with a message about failing to get the server certificate, then sends
 * message 2110. A SignetException from the request goes through sendError. The fields are
 * package-private so LiveCheckLauncher and LiveCheckHandler can reach them.
 */
package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.protocols.GetServiceCertRequest;
import cn.org.bjca.signet.component.core.bean.protocols.GetServiceCertResponse;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.FileUtil;
import cn.org.bjca.signet.component.core.utils.RequestSender;

public class ServiceCertTask implements Runnable {

    Context context;
    Handler handler;
    /**
     * Passed unchanged to the plugin's start method as its first int argument.
     */
    int actionNumber;

    public ServiceCertTask(Context context, Handler handler, int actionNumber) {
        this.context = context;
        this.handler = handler;
        this.actionNumber = actionNumber;
        // The mask stays up through the certificate fetch; LiveCheckHandler hides it when the
        // plugin reports back.
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        // Root certificate against which the fetched service certificate is validated.
        byte[] rootCert = FileUtil.readAssetBytes(context, "BJCA SM2 CA.p7b");
        GetServiceCertRequest request = new GetServiceCertRequest();
        request.setAppVersion("Signet");

        try {
            GetServiceCertResponse response = RequestSender.postBean(context, "/ids/v1/anti/getAppCert", request, GetServiceCertResponse.class);
            if (response.getStatus() == 200) {
                String serviceCert = response.getData().getCert();

                // EvpValidateCert signals a valid certificate with 0x00000000. Any other code,
                // compared case-insensitively, counts as failure and live checking is not started.
                if (!"0x00000000".equalsIgnoreCase(SignetToolApi.EvpValidateCert(rootCert, serviceCert).getErrCode())) {
                    SessionCache.resultMap.put("ERR_CODE", "0x12200000");
                    SessionCache.resultMap.put("ERR_MSG", "获取服务器证书失败");
                    CertFileUtil.sendMessage(2110, null, handler);
                } else {
                    startLiveCheck(serviceCert);
                }
            } else {
                SessionCache.resultMap.put("ERR_CODE", "0x12200000");
                SessionCache.resultMap.put("ERR_MSG", "获取服务器证书失败");
                CertFileUtil.sendMessage(2110, null, handler);
            }
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }

    /*
     * 启动活体检测
     */
    private void startLiveCheck(String serviceCert) {

        // context must be an Activity, since it is cast for runOnUiThread. The launcher then runs
        // on the UI thread, where it creates the handler the plugin reports to.
        LiveCheckLauncher launcher = new LiveCheckLauncher(this, serviceCert);

        ((Activity) context).runOnUiThread(launcher);
    }
}
