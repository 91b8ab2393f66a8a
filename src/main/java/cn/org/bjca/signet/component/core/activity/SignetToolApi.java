/*
 * Static entry points that store the app id and server URL, read and clear per-user certificate
 * data through CoreDataManager, parse X.509 certificates, and wrap two ClientSecureAlg calls.
 * Failures are reported inside the returned result object instead of being thrown. Success is
 * "0x00000000"; most failures are "0x12100000" or "0x12200000" plus the message. The methods that
 * touch stored user data or the device id first call checkDataUpdate, which clears legacy storage
 * and runs the same first-call migration as SignetCoreApi.setShowPrivacyMode.
 */
package cn.org.bjca.signet.component.core.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cn.org.bjca.mssp.clientalg.android.ClientSecureAlg;
import cn.org.bjca.mssp.clientalg.util.EncodeUtil;
import cn.org.bjca.signet.component.core.config.SignetConfig;
import cn.org.bjca.signet.component.core.bean.results.AnalyzeCertResult;
import cn.org.bjca.signet.component.core.bean.results.EncryptEnvlopeResult;
import cn.org.bjca.signet.component.core.bean.results.GetCertResult;
import cn.org.bjca.signet.component.core.bean.results.GetDeviceIdResult;
import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;
import cn.org.bjca.signet.component.core.bean.results.SignImageResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.enums.CertType;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.DeviceIdUtil;
import cn.org.bjca.signet.component.core.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;

public final class SignetToolApi {

    /**
     * A null or empty id is ignored, so any APP_ID already stored stays in place.
     */
    public static void setSignetAppId(Context context, String appId) {

        if (TextUtils.isEmpty(appId)) return;

        AppConfig.putString(context, "APP_ID", appId);
    }

    public static void setSignetServiceUrl(Context context, String servUrl) {

        if (TextUtils.isEmpty(servUrl)) return;

        if (!servUrl.contains("/MSSPServer/")) {
            AppConfig.putString(context, "SERV_URL", servUrl.trim() + "/MSSPServer/");
        } else {
            AppConfig.putString(context, "SERV_URL", servUrl.trim());
        }
    }

    /**
     * Runs at the start of each user-data method, so legacy storage and unsuffixed keys are
     * handled before any read.
     */
    private static void checkDataUpdate(Context context) {

        //如果userlist不为空的话，删除userlist
        if (!StringUtil.isEmpty(AppConfig.getLegacyString(context, "KEY_USER_LIST"))) {
            // Clears the legacy store, then writes an empty KEY_USER_LIST, so later calls see it
            // as empty and skip this branch.
            AppConfig.clearLegacyData(context);
            AppConfig.putLegacyString(context, "KEY_USER_LIST", "");
        }

        //数据迁移
        if (StringUtil.isEmpty(AppConfig.getString(context, "IS_FIRST_CALLED_INTERFACE"))) {

            if (!StringUtil.isEmpty(AppConfig.getString(context, "APP_POLICY"))) {
                AppConfig.putString(context, "APP_POLICY" + AppConfig.getString(context, "APP_ID"), AppConfig.getString(context, "APP_POLICY"));
            }
            if (!StringUtil.isEmpty(AppConfig.getString(context, "SHOW_PRIVACY_MODE"))) {
                AppConfig.putString(context, "SHOW_PRIVACY_MODE" + AppConfig.getString(context, "APP_ID"), AppConfig.getString(context, "SHOW_PRIVACY_MODE"));
            }

            //先走一遍批量初始化
            CoreDataManager.getInstance(context).batchInit();
        }
    }

    /**
     * 清除证书
     *
     * @param userid  用户标识
     */
    public static SignetBaseResult clearCert(Context context, String userid, CertType certType) {

        checkDataUpdate(context);

        SignetBaseResult result = new SignetBaseResult();
        // An unknown user is reported as success before certType is checked. For example, an
        // unsupported type for a missing user still returns "0x00000000".
        if (!CoreDataManager.getInstance(context).hasUser(userid)) {
            result.setErrCode("0x00000000");
            result.setErrMsg("成功");
            return result;
        }

        // Only the two bulk types are accepted. A single certificate type gets the parameter error
        // 0x12100000.
        if (certType != CertType.ALL_CERT && certType != CertType.ALL_OFFLINE_CERT) {
            result.setErrCode("0x12100000");
            result.setErrMsg("参数异常 :  :参数必须为ALL_CERT或ALL_OFFLINE_CERT");
        } else {

            try {

                // ALL_CERT removes the whole user record. ALL_OFFLINE_CERT keeps the user and
                // blanks eight offline certificate and random columns.
                if (certType == CertType.ALL_CERT) {
                    CoreDataManager.getInstance(context).clearUser(userid);
                } else {

                    // Columns are underscore-prefixed names, the same form that getUserCert reads
                    // as "_" plus the type.
                    String[] columns = {"_RSA_OFFLINE_AUTH_CERT",
                            "_RSA_OFFLINE_SIGN_CERT",
                            "_SM2_OFFLINE_AUTH_CERT",
                            "_SM2_OFFLINE_SIGN_CERT",
                            "_RSA_OFFLINE_AUTH_RANDOM",
                            "_RSA_OFFLINE_SIGN_RANDOM",
                            "_SM2_OFFLINE_AUTH_RANDOM",
                            "_SM2_OFFLINE_SIGN_RANDOM"};

                    // If setValue throws partway, the columns already blanked stay blank and the
                    // error result is returned.
                    for (int i = 0; i < columns.length; i++) {
                        CoreDataManager.getInstance(context).setValue(userid, columns[i], "");
                    }
                }

                result.setErrCode("0x00000000");
                result.setErrMsg("成功");
            } catch (SignetException ex) {
                result.setErrCode("0x12200000");
                result.setErrMsg("异常:" + ex.getMessage());
            }
        }

        return result;
    }

    /**
     * 解析证书
     *
     * @param cert 证书
     */
    public static AnalyzeCertResult analyzeCert(String cert) {

        AnalyzeCertResult analyzeResult = new AnalyzeCertResult();
        HashMap<String, String> resultMap = new HashMap<>();
        X509Certificate x509Certificate;
        try {
            // A cert that cannot be parsed returns 0x12200000 with the parser's message. This
            // method does not touch stored data, so it takes no Context.
            x509Certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(StringUtil.toBytes(cert)));
        } catch (CertificateException e) {
            e.printStackTrace();
            analyzeResult.setErrCode("0x12200000");
            analyzeResult.setErrMsg("异常:" + e.getMessage());
            return analyzeResult;
        }
        String certSubject = x509Certificate.getSubjectDN().getName();
        // The subject is split on "," and then on "=", without trimming. For example, "CN=A, O=B"
        // gives keys "CN" -> "A" and " O" -> "B". A repeated key keeps its last value.
        String[] items = certSubject.split(",");
        for (int i = 0; i < items.length; i++) {
            String[] curs = items[i].split("=");
            // A part with no "=" maps to "". So does "X=", because split drops trailing empty
            // strings. Text after a second "=" is not kept.
            if (curs.length == 1) {
                resultMap.put(curs[0], "");
            } else {
                resultMap.put(curs[0], curs[1]);
            }
        }
        analyzeResult.setErrCode("0x00000000");
        analyzeResult.setErrMsg("成功");
        analyzeResult.setInfoMap(resultMap);

        return analyzeResult;
    }


    @Deprecated
    public static SignetBaseResult EvpValidateCert(byte[] signedData, String signCert) {

        SignetBaseResult result = new SignetBaseResult();
        // Passes the signed data and the base64-decoded signCert, with empty arrays and zeros for
        // the other arguments. A false result becomes 0x12200000 "验证失败". A null signedData throws
        // at signedData.length.
        boolean validateResult = ClientSecureAlg.evpValidateCert(signedData, signedData.length, 0, new byte[0][], new int[0], new byte[0], 0, 0, EncodeUtil.base64Decode(signCert), EncodeUtil.base64Decode(signCert).length);
        if (validateResult) {
            result.setErrCode("0x00000000");
            result.setErrMsg("成功");
        } else {
            result.setErrCode("0x12200000");
            result.setErrMsg("异常:验证失败");
        }


        return result;

    }

    @Deprecated
    public static EncryptEnvlopeResult Pkcs7EncryptEnvlope(String certNickName, int encAlgo, byte[] src, int srcLen) {
        // certNickName is base64-decoded and passed as the first argument. A null envelope from
        // the native call is the only failure case.
        byte envelop[] = ClientSecureAlg.pkcs7EncryptEnvlope(EncodeUtil.base64Decode(certNickName), encAlgo, src, srcLen);

        EncryptEnvlopeResult encryptResult = new EncryptEnvlopeResult();

        if (envelop != null) {
            encryptResult.setErrCode("0x00000000");
            encryptResult.setErrMsg("成功");
            encryptResult.setEnvlope(envelop);
        } else {
            encryptResult.setErrCode("0x12200000");
            encryptResult.setErrMsg("异常:加密失败");
        }

        return encryptResult;
    }


    /**
     * 获取签章图片
     *
     * @param userid  用户标识
     */
    public static SignImageResult getSignImage(Context context, String userid) {
        checkDataUpdate(context);

        SignImageResult signImageResult = new SignImageResult();

        // Enterprise users are rejected before any storage read, apart from checkDataUpdate.
        if (StringUtil.isEnterpriseUser(userid)) {
            signImageResult.setErrCode("0x12200000");
            signImageResult.setErrMsg("企业用户不支持此功能");
            return signImageResult;
        }

        try {
            // The stored "_HANDWRITE_IMG" value is returned as it is. Anything getValue returns
            // without throwing, including an empty value, is reported as success.
            String signImage = CoreDataManager.getInstance(context).getValue(userid, "_HANDWRITE_IMG");

            signImageResult.setErrCode("0x00000000");
            signImageResult.setErrMsg("成功");
            signImageResult.setSignImageSrc(signImage);

        } catch (SignetException ex) {
            signImageResult.setErrCode("0x12200000");
            signImageResult.setErrMsg("异常:" + ex.getMessage());
        }

        return signImageResult;
    }

    /**
     * 获取用户证书
     *
     * @param userid   用户标识
     * @param certType 证书类型
     */
    public static GetCertResult getUserCert(Context context, String userid, CertType certType) {
        checkDataUpdate(context);

        GetCertResult getCertResult = new GetCertResult();
        HashMap<CertType, String> resultMap = new HashMap<>();

        // ALL_OFFLINE_CERT returns only the two offline sign certificates, keyed by CertType. Its
        // error code is 0x12100000, while the other branch uses 0x12200000.
        if (certType == CertType.ALL_OFFLINE_CERT) {

            try {
                CertType[] certTypes = {CertType.RSA_OFFLINE_SIGN_CERT, CertType.SM2_OFFLINE_SIGN_CERT};

                for (int i = 0; i < certTypes.length; i++) {
                    String cert = CoreDataManager.getInstance(context).getValue(userid, "_" + certTypes[i].toString());

                    resultMap.put(certTypes[i], cert);
                }

                getCertResult.setErrCode("0x00000000");
                getCertResult.setErrMsg("成功");
                getCertResult.setUserCertMap(resultMap);

            } catch (SignetException e) {
                getCertResult.setErrCode("0x12100000");
                getCertResult.setErrMsg("异常: : " + e.getMessage());
            }



        } else {

            try {

                // ALL_CERT gives four online entries, sign and auth for RSA and SM2. Any other
                // type reads the single column "_" plus certType.toString().
                if (certType == CertType.ALL_CERT) {
                    CertType[] certTypes = {CertType.RSA_SIGN_CERT, CertType.RSA_AUTH_CERT, CertType.SM2_SIGN_CERT, CertType.SM2_AUTH_CERT};
                    for (int i = 0; i < certTypes.length; i++) {
                        String cert = CoreDataManager.getInstance(context).getValue(userid, "_" + certTypes[i].toString());

                        resultMap.put(certTypes[i], cert);
                    }
                } else {
                    String cert = CoreDataManager.getInstance(context).getValue(userid, "_" + certType.toString());

                    resultMap.put(certType, cert);
                }

                getCertResult.setErrCode("0x00000000");
                getCertResult.setErrMsg("成功");
                getCertResult.setUserCertMap(resultMap);

            } catch (SignetException ex) {
                getCertResult.setErrCode("0x12200000");
                getCertResult.setErrMsg("异常:" + ex.getMessage());
            }
        }


        return getCertResult;
    }

    /**
     * 获取设备id
     */
    public static GetDeviceIdResult getDeviceId(Context context) {
        checkDataUpdate(context);

        GetDeviceIdResult getDeviceIdResult = new GetDeviceIdResult();

        // Without READ_PHONE_STATE, no id is computed. The result carries 0x14100001 and the
        // prompt stored in permissionMessages under that key.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            getDeviceIdResult.setErrCode("0x14100001");
            getDeviceIdResult.setErrMsg(SignetConfig.permissionMessages.get(16777474));
        } else {
            String deviceId = DeviceIdUtil.getDeviceId(context);

            // A non-empty legacy KEY_SEED_RANDOM adds a fixed suffix. For example, "abc" becomes
            // "abcSIGNET_SDK2.1".
            if (!StringUtil.isEmpty(AppConfig.getLegacyString(context, "KEY_SEED_RANDOM"))) {
                deviceId +="SIGNET_SDK2.1";
            }

            getDeviceIdResult.setErrCode("0x00000000");
            getDeviceIdResult.setErrMsg("成功");
            getDeviceIdResult.setDeviceId(deviceId);
        }

        return getDeviceIdResult;
    }

    /**
     * 获取当前设备保存的用户列表
     */
    public static GetUserListResult getUserList(Context context) {
        checkDataUpdate(context);

        GetUserListResult result = new GetUserListResult();
        HashMap<String, String> resultMap = new HashMap<>();
        try {
            // The map from CoreDataManager replaces the empty one. If it throws, no user list is
            // set on the result.
            resultMap = CoreDataManager.getInstance(context).getUserList(context);

            result.setErrCode("0x00000000");
            result.setErrMsg("成功");
            result.setUserListMap(resultMap);

        } catch (SignetException ex) {
            result.setErrCode("0x12200000");
            result.setErrMsg("异常:" + ex.getMessage());
        }

        return result;
    }
}
