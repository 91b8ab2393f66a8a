/*
 * Signs data on the device with an offline certificate's private key, unsealed with the user's
 * PIN. The algorithm and sign type pick the CoreDataManager columns, and RandomUtil.pinCipher
 * turns the stored sealed bytes back into PKCS#8 key bytes. BouncyCastle rebuilds the key and
 * signs, and the Base64 signature plus the stored certificate go to the result map before 2110. A
 * key that cannot be rebuilt is reported as a PIN error; any other failure is wrapped as a generic
 * SignetException.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.RandomUtil;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 离线签名：离线证书的私钥（PKCS#8）经 RandomUtil.pinCipher 加密保存在 _算法_OFFLINE_用途_RANDOM，
 * 用PIN解出后在本机签名 BUNDLE_KEY_OFFLINE_SIGN_TEXT（CLEAR_DATA 为文本，HASH_DATA 为 Base64 数据），
 * 结果为 OFFLINE_SIGNATURE（Base64）与 OFFLINE_CERT
 */
public class OfflineSignTask implements Runnable {

    /**
     * One provider instance is shared by all tasks of this class and passed explicitly to each
     * getInstance call instead of being registered.
     */
    private static final Provider BC = new BouncyCastleProvider();

    private Context context;
    private Handler handler;
    private Bundle args;
    private String pin;

    public OfflineSignTask(Context context, Handler handler, Bundle args, String pin) {
        this.context = context;
        this.handler = handler;
        this.args = args;
        this.pin = pin;
        DialogHelper.dismissDialog();
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            String msspId = AppConfig.getString(context, "CURRENT_MSSP_ID");
            String algo = args.getString("BUNDLE_KEY_ADD_SIGN_ALGO");
            // For example, algo SHA256withRSA and sign type sign give _RSA_OFFLINE_SIGN, so the
            // certificate is read from _RSA_OFFLINE_SIGN_CERT and the sealed key from
            // _RSA_OFFLINE_SIGN_RANDOM; any algo without RSA selects the SM2 columns.
            String column = "_" + (algo.contains("RSA") ? "RSA" : "SM2") + "_OFFLINE_"
                    + ("AUTH".equalsIgnoreCase(args.getString("BUNDLE_KEY_ADD_SIGN_TYPE")) ? "AUTH" : "SIGN");
            CoreDataManager data = CoreDataManager.getInstance(context);
            String cert = data.getValue(msspId, column + "_CERT");
            // The column name plus _RANDOM is also passed to pinCipher, matching the label
            // PinSubmitTask used when it sealed the key.
            byte[] keyBytes = RandomUtil.pinCipher(pin, msspId, column + "_RANDOM", Base64.decode(data.getValue(msspId, column + "_RANDOM"), Base64.NO_WRAP));
            String text = args.getString("BUNDLE_KEY_OFFLINE_SIGN_TEXT");
            // Only HASH_DATA is Base64-decoded; every other data type, null included, is signed as
            // the UTF-8 bytes of the text.
            byte[] content = "HASH_DATA".equals(args.getString("BUNDLE_KEY_ADD_SIGN_DATATYPE")) ? Base64.decode(text, Base64.NO_WRAP) : text.getBytes("UTF-8");
            PrivateKey key;
            try {
                // With a wrong PIN the unsealed bytes are not a valid PKCS#8 key, so any failure
                // here is reported under the PIN error code.
                key = KeyFactory.getInstance(algo.contains("RSA") ? "RSA" : "EC", BC).generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            } catch (Exception e) {
                throw new SignetException("0x12100000", "参数异常 : PIN码错误");
            }
            // algo is used unchanged, so it must be a signature name BouncyCastle knows.
            Signature signature = Signature.getInstance(algo, BC);
            signature.initSign(key);
            signature.update(content);
            SessionCache.setSuccessCode();
            SessionCache.resultMap.put("OFFLINE_SIGNATURE", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
            SessionCache.resultMap.put("OFFLINE_CERT", cert);
            CertFileUtil.sendMessage(2110, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        } catch (Exception e) {
            CertFileUtil.sendError(new SignetException("异常:" + e.getMessage()), handler);
        }
    }
}
