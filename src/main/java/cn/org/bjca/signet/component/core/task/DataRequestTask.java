/*
 * Proves a PIN by completing a server signature over the challenge left in TEMP_ADD_SIGN_RESULT,
 * then seals the PIN for later fingerprint use. RandomUtil builds the client signing parts from
 * the PIN, and PinSubmitTask.finishSign submits them and throws on a non-zero code. So the sealed
 * PIN and a fresh IV are written only after the server accepted the signature. The session entries
 * that finishSign adds are then removed, and 2110 is sent.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitResponse;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.RandomUtil;

import java.security.SecureRandom;
import java.util.List;

/**
 * 启用指纹：用PIN对挑战数据（TEMP_ADD_SIGN_RESULT）完成协同签名以验证PIN，
 * 然后把PIN加密保存（_FINGER_IV、_FINGER_ENC_RESULT），此后指纹验证可取回PIN
 */
public class DataRequestTask implements Runnable {

    private Context context;
    private String pin;
    private Handler handler;

    public DataRequestTask(Context context, String pin, Handler handler) {
        this.context = context;
        this.pin = pin;
        this.handler = handler;
        // Any open dialog is dismissed before the mask goes up.
        DialogHelper.dismissDialog();
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            String msspId = AppConfig.getString(context, "CURRENT_MSSP_ID");
            UserSignInitResponse challenge = JsonSerializer.fromJson(SessionCache.signParamMap.get("TEMP_ADD_SIGN_RESULT"), UserSignInitResponse.class);
            List<SignDataInfos> list = RandomUtil.buildSignDataList(context, challenge.getSignDataInfos(), challenge.getAlgoPolicy(),
                    challenge.getSignType(), challenge.getDataType(), msspId, pin);
            CoreDataManager data = CoreDataManager.getInstance(context);
            PinSubmitTask.finishSign(context, "m2/signdatafinish", data.getValue(msspId, "_TOKEN"), challenge.getSignDataGroupId(),
                    list, challenge.getAlgoPolicy(), challenge.getSignType(), msspId);
            // A new 16-byte random IV on every run; Base64 without line wraps turns it into 24
            // characters, stored next to the sealed PIN.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            String fingerIv = Base64.encodeToString(iv, Base64.NO_WRAP);
            data.setValue(msspId, "_FINGER_ENC_RESULT", RandomUtil.fingerCipher(context, msspId, fingerIv, pin, true));
            data.setValue(msspId, "_FINGER_IV", fingerIv);
            // finishSign has just put these two entries; removing them keeps the certificate and
            // signature list out of this flow's result.
            SessionCache.resultMap.remove("USER_CERT");
            SessionCache.resultMap.remove("SIGN_DATA_LIST");
            CertFileUtil.sendMessage(2110, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }
}
