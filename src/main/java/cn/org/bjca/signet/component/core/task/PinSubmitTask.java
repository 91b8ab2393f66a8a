/*
 * Completes a co-signature with the user's PIN and, for the offline certificate flow, creates and
 * stores local signing keys. run picks the cached server signing data by REQ_CODE and has
 * RandomUtil build the client parts from the PIN. finishSign then posts those parts, merges the
 * returned signatures and sets USER_CERT and SIGN_DATA_LIST. For REQ_CODE 1050, requestLocalCerts
 * next generates RSA and SM2 key pairs, gets certificates for the public keys and seals the
 * private keys with the same PIN. 2110 is sent at the end, and a SignetException from any step
 * goes to sendError.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.protocols.LocalCertRequest;
import cn.org.bjca.signet.component.core.bean.protocols.LocalCertResponse;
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

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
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
        // Any open dialog is closed before the mask is shown.
        DialogHelper.dismissDialog();
        DialogHelper.showMask(context);
    }

    @Override
    public void run() {
        try {
            String msspId = AppConfig.getString(context, "CURRENT_MSSP_ID");
            // REQ_CODE must hold a decimal integer; a missing entry becomes the text null, which
            // parseInt rejects with a NumberFormatException that this run does not catch.
            int reqCode = Integer.parseInt(String.valueOf(SessionCache.resultMap.get("REQ_CODE")));
            // 1036 and 1050 read the job or challenge that AddSignTask or LocalCertTask stored
            // under TEMP_ADD_SIGN_RESULT; every other code reads TEMP_SIGNINIT_RESULT.
            String key = (reqCode == 1036 || reqCode == 1050) ? "TEMP_ADD_SIGN_RESULT" : "TEMP_SIGNINIT_RESULT";
            UserSignInitResponse init = JsonSerializer.fromJson(SessionCache.signParamMap.get(key), UserSignInitResponse.class);
            List<SignDataInfos> list = RandomUtil.buildSignDataList(context, init.getSignDataInfos(), init.getAlgoPolicy(),
                    init.getSignType(), init.getDataType(), msspId, pin);
            String token = CoreDataManager.getInstance(context).getValue(msspId, "_TOKEN");
            finishSign(context, "m2/signdatafinish", token, init.getSignDataGroupId(), list, init.getAlgoPolicy(), init.getSignType(), msspId);
            // Runs only after finishSign has returned, so keys are created only once the server
            // accepted the signature made with this PIN.
            if (reqCode == 1050) {
                requestLocalCerts(msspId, token, init.getSignDataGroupId());
            }
            CertFileUtil.sendMessage(2110, null, handler);
        } catch (SignetException e) {
            CertFileUtil.sendError(e, handler);
        }
    }

    /**
     * 离线证书（1050，PIN已由挑战签名验证）：本机生成 RSA 与 SM2 签名密钥，私钥（PKCS#8）用PIN加密保存为
     * _RSA|SM2_OFFLINE_SIGN_RANDOM，服务端签发的证书保存为 _RSA|SM2_OFFLINE_SIGN_CERT
     */
    private void requestLocalCerts(String msspId, String token, String groupId) throws SignetException {
        try {
            // A fresh provider is created on each call and passed explicitly; it is not
            // registered.
            Provider bc = new BouncyCastleProvider();
            KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", bc);
            // A 2048-bit RSA key; the SM2 key uses the sm2p256v1 named curve.
            rsa.initialize(2048);
            KeyPair rsaKeys = rsa.generateKeyPair();
            KeyPairGenerator sm2 = KeyPairGenerator.getInstance("EC", bc);
            sm2.initialize(new ECNamedCurveGenParameterSpec("sm2p256v1"));
            KeyPair sm2Keys = sm2.generateKeyPair();
            LocalCertRequest request = new LocalCertRequest();
            request.setAccessToken(token);
            request.setVersion("2.0");
            request.setSignDataGroupId(groupId);
            // getEncoded on a public key gives its X.509 SubjectPublicKeyInfo bytes, sent as
            // Base64 without line wraps.
            request.setRsaPublicKey(Base64.encodeToString(rsaKeys.getPublic().getEncoded(), Base64.NO_WRAP));
            request.setSm2PublicKey(Base64.encodeToString(sm2Keys.getPublic().getEncoded(), Base64.NO_WRAP));
            LocalCertResponse response = RequestSender.postBean(context, "m2/reqlocalcert", request, LocalCertResponse.class);
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(response.getErrCode(), response.getErrMsg());
            }
            // Nothing is stored until the server has issued both certificates.
            CoreDataManager data = CoreDataManager.getInstance(context);
            String[][] certs = {{"_RSA_OFFLINE_SIGN", response.getRsaCert()}, {"_SM2_OFFLINE_SIGN", response.getSm2Cert()}};
            // keys[i] must line up with certs[i]: index 0 is RSA and index 1 is SM2.
            KeyPair[] keys = {rsaKeys, sm2Keys};
            for (int i = 0; i < certs.length; i++) {
                // getEncoded on the private key gives PKCS#8 bytes, which OfflineSignTask later
                // rebuilds with PKCS8EncodedKeySpec; the column plus _RANDOM is the label
                // OfflineSignTask passes to pinCipher as well.
                byte[] sealed = RandomUtil.pinCipher(pin, msspId, certs[i][0] + "_RANDOM", keys[i].getPrivate().getEncoded());
                data.setValue(msspId, certs[i][0] + "_RANDOM", Base64.encodeToString(sealed, Base64.NO_WRAP));
                data.setValue(msspId, certs[i][0] + "_CERT", certs[i][1]);
            }
            SessionCache.resultMap.put("USER_MSSPID", msspId);
        } catch (GeneralSecurityException e) {
            // Key generation failures, such as an unknown algorithm or curve, are wrapped so
            // callers only deal with SignetException.
            throw new SignetException("异常:" + e.getMessage());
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
        // Each local item is matched by job id, ignoring case, against every returned item. An
        // item with no match keeps its fields, and if two returned items share its id the later
        // one wins; n local and m returned items take n times m comparisons.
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
        // For example, algo SM3withSM2 with signType SIGN gives _SM2_SIGN_CERT; an algo containing
        // RSA gives _RSA, and only AUTH, in any case, selects the _AUTH_CERT column.
        String column = "_" + (algo.contains("RSA") ? "RSA" : "SM2") + ("AUTH".equalsIgnoreCase(signType) ? "_AUTH_CERT" : "_SIGN_CERT");
        SessionCache.resultMap.put("USER_CERT", CoreDataManager.getInstance(context).getValue(msspId, column));
        // The list object that was passed in, now carrying the server signatures, is the one
        // stored.
        SessionCache.resultMap.put("SIGN_DATA_LIST", list);
        SessionCache.setSuccessCode();
    }
}
