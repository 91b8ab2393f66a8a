package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitDataFinishRequest;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitDataFinishResponse;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitResponse;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.RandomUtil;
import cn.org.bjca.signet.component.core.utils.RequestSender;

import java.util.List;

/**
 * 用PIN完成协同签名：客户端部分（RandomUtil）后提交 m2/signdatafinish，结果为证书与签名列表
 */
public class PinSubmitTask implements Runnable {

    private Context context;
    private String pin;
    private Handler handler;

    public PinSubmitTask(Context context, String pin, Handler handler) {
        this.context = context;
        this.pin = pin;
        this.handler = handler;
        DialogHelper.dismissDialog();
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            String msspId = AppConfig.getString(context, "CURRENT_MSSP_ID");
            int reqCode = Integer.parseInt(String.valueOf(SessionCache.resultMap.get("REQ_CODE")));
            String key = (reqCode == 1036 || reqCode == 1050) ? "TEMP_ADD_SIGN_RESULT" : "TEMP_SIGNINIT_RESULT";
            UserSignInitResponse init = JsonSerializer.fromJson(SessionCache.signParamMap.get(key), UserSignInitResponse.class);
            List<SignDataInfos> list = RandomUtil.buildSignDataList(context, init.getSignDataInfos(), init.getAlgoPolicy(),
                    init.getSignType(), init.getDataType(), msspId, pin);
            String token = CoreDataManager.getInstance(context).readValue(msspId, "_TOKEN");
            finishSign(context, "m2/signdatafinish", token, init.getSignDataGroupId(), list, init.getAlgoPolicy(), init.getSignType(), msspId);
            CertFileUtil.sendMessage(2110, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }

    /**
     * 提交客户端签名部分，把服务端返回的签名并入列表，结果（USER_CERT、SIGN_DATA_LIST）写入会话
     */
    static void finishSign(Context context, String path, String token, String groupId, List<SignDataInfos> list,
                           String algo, String signType, String msspId) throws SignetException {
        UserSignInitDataFinishRequest request = new UserSignInitDataFinishRequest();
        request.setVersion("2.0");
        request.setAccessToken(token);
        request.setSignDataGroupId(groupId);
        request.setSignDataInfos(list);
        UserSignInitDataFinishResponse response = RequestSender.postBean(context, path, request, UserSignInitDataFinishResponse.class);
        if (!response.getErrCode().equalsIgnoreCase("0")) {
            throw new SignetException(response.getErrCode(), response.getErrMsg());
        }
        for (SignDataInfos item : list) {
            for (SignDataInfos done : response.getSignDataInfos()) {
                if (item.getSignDataJobID().equalsIgnoreCase(done.getSignDataJobID())) {
                    item.setSignature(done.getSignature());
                    item.setErrCode(done.getErrCode());
                    item.setBusinessId(done.getBusinessId());
                    item.setSignParame(done.getSignParame());
                }
            }
        }
        String column = "_" + (algo.contains("RSA") ? "RSA" : "SM2") + ("AUTH".equalsIgnoreCase(signType) ? "_AUTH_CERT" : "_SIGN_CERT");
        SessionCache.resultMap.put("USER_CERT", CoreDataManager.getInstance(context).getCert(msspId, column));
        SessionCache.resultMap.put("SIGN_DATA_LIST", list);
        SessionCache.setSuccessCode();
    }
}
