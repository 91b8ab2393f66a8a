/*
 * Reads the list of devices bound to the current user, using the token stored for CURRENT_MSSP_ID.
 * A "0" reply sets the success code, stores the list under DEVICE_LIST and sends 2110; any other
 * code becomes a SignetException for sendError.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.AccessTokenRequest;
import cn.org.bjca.signet.component.core.bean.protocols.DeviceListResponse;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.RequestSender;

/**
 * 取用户绑定的设备列表（m2/getdevicelist），JSON 文本存 DEVICE_LIST
 */
public class DeviceTask implements Runnable {

    private Context context;
    private Handler handler;

    public DeviceTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // The mask is shown when the task is built, before run starts; run itself never hides it.
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            String msspId = AppConfig.getString(context, "CURRENT_MSSP_ID");
            AccessTokenRequest request = new AccessTokenRequest();
            request.setAccessToken(CoreDataManager.getInstance(context).getValue(msspId, "_TOKEN"));
            request.setVersion("2.0");
            DeviceListResponse response = RequestSender.postBean(context, "m2/getdevicelist", request, DeviceListResponse.class);
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(response.getErrCode(), response.getErrMsg());
            }
            SessionCache.setSuccessCode();
            // Stored as the String.valueOf text of the list object; a null list is stored as the
            // text "null", not as a missing entry.
            SessionCache.resultMap.put("DEVICE_LIST", String.valueOf(response.getDeviceList()));
            CertFileUtil.sendMessage(2110, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
