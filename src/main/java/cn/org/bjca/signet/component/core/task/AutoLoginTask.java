/*
 * Runs an automatic login against m2/userlogin on a worker thread and reports the outcome through
 * the handler. The request carries the app ID, device info and current MSSP ID from AppConfig.
 * When REQ_CODE in SessionCache.resultMap is 1080, the task only reports a user state under
 * USER_STATE_CODE with message 2110, whatever the server answered. Otherwise a successful login
 * stores the access token and handwriting image for the current MSSP ID and sends message 2117.
 * The other tasks in this package later read that token back as _TOKEN.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.UserAutoLoginRequest;
import cn.org.bjca.signet.component.core.bean.protocols.UserAutoLoginResponse;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.callback2.Constants;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.RequestSender;

public class AutoLoginTask implements Constants.ApiPath, Runnable {

    private Context context;
    private Handler handler;

    private AutoLoginTask() {

    }

    /**
     * The mask is shown when the task is constructed, so building it already changes the UI even
     * if run is never called.
     */
    public AutoLoginTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            UserAutoLoginRequest userLoginRequest = new UserAutoLoginRequest();
            userLoginRequest.setAppId(AppConfig.getString(context, "APP_ID"));
            userLoginRequest.setDeviceInfo(CertFileUtil.getDeviceInfo(context));
            userLoginRequest.setMsspID(AppConfig.getString(context, "CURRENT_MSSP_ID"));
            UserAutoLoginResponse userAutoLoginResponse = RequestSender.postJson(context, "m2/userlogin", JsonSerializer.toJson(userLoginRequest), UserAutoLoginResponse.class);
            // REQ_CODE must already be in resultMap as a value whose string form parses as an int.
            int reqCode = Integer.parseInt(String.valueOf(SessionCache.resultMap.get("REQ_CODE")));
            // 请求码为 1080 时只回传用户状态
            if (userAutoLoginResponse.getErrCode().equalsIgnoreCase("0") && reqCode == 1080) {
                // On success with code 1080, the state is the server's "0" only if a local
                // certificate exists for the current MSSP ID. Otherwise it is 0x14300001, the code
                // KeyStateTask raises with its no-local-certificate message.
                String userState = CoreDataManager.getInstance(context).hasCert(AppConfig.getString(context, "CURRENT_MSSP_ID")) ? userAutoLoginResponse.getErrCode() : "0x14300001";
                SessionCache.setSuccessCode();
                SessionCache.resultMap.put("USER_STATE_CODE", userState);
                CertFileUtil.sendMessage(2110, null, handler);
                return;
            } else if (!userAutoLoginResponse.getErrCode().equalsIgnoreCase("0")) {
                // Under request code 1080 a failed login is still reported as success, and the
                // server's error code becomes the user state instead of an error.
                if (reqCode == 1080) {
                    SessionCache.setSuccessCode();
                    SessionCache.resultMap.put("USER_STATE_CODE", userAutoLoginResponse.getErrCode());
                    CertFileUtil.sendMessage(2110, null, handler);
                    return;
                } else {
                    // For other request codes a server error becomes a SignetException, which the
                    // catch below sends to the handler.
                    throw new SignetException(userAutoLoginResponse.getErrCode(), userAutoLoginResponse.getErrMsg());
                }
            }
            // Reached only when the login succeeded and the request code is not 1080. The token
            // stored here is what later tasks send as their access token.
            CoreDataManager.getInstance(context).setValue(AppConfig.getString(context, "CURRENT_MSSP_ID"), "_TOKEN", userAutoLoginResponse.getAccessToken());
            CoreDataManager.getInstance(context).setValue(AppConfig.getString(context, "CURRENT_MSSP_ID"), "_HANDWRITE_IMG", userAutoLoginResponse.getSignImage());

            // Unlike the 1080 paths, this success path sends 2117 and does not call
            // setSuccessCode.
            CertFileUtil.sendMessage(2117, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
