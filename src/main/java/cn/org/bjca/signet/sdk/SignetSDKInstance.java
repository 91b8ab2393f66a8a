/*
 * The first getInstance call fixes the static appId, and later calls return the same object
 * whatever id they pass. Every method that takes a Context first calls checkAppId, which writes
 * appId to shared preferences under APP_ID only while that entry is empty. Most operations build a
 * handler carrying this instance and the caller's Context; clearCert, clearOfflineCert and the
 * query methods call SignetToolApi instead, and the queries return its results directly.
 * revertResult and otherError give package code one place to normalise core error codes and test
 * for failures.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.BindDeviceListResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.enums.AlgoPolicy;
import cn.org.bjca.signet.component.core.enums.CertType;
import cn.org.bjca.signet.component.core.enums.DataType;
import cn.org.bjca.signet.component.core.enums.FindBackType;
import cn.org.bjca.signet.component.core.enums.IdCardType;
import cn.org.bjca.signet.component.core.enums.OcrOperType;
import cn.org.bjca.signet.component.core.enums.SetFingerOperType;
import cn.org.bjca.signet.component.core.enums.SetSignImgType;
import cn.org.bjca.signet.component.core.enums.SignType;
import cn.org.bjca.signet.component.core.utils.SharedPrefUtil;
import cn.org.bjca.signet.component.core.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton entry point for the deprecated API. Each operation hands a handler object to
 * SignetCoreApi.useCoreFunc or calls SignetToolApi. Several calls refuse MSSP ids prefixed "ENA_".
 */
public class SignetSDKInstance {

    /**
     * Static and set only in the constructor, which getInstance runs once, so afterwards it holds
     * the id from the first getInstance call.
     */
    private static String appId = "";
    private static SignetSDKInstance appInterface;

    private SignetSDKInstance(String mAppId) {
        appId = mAppId;
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances. mAppId matters
     * only on the first call: getInstance("A") then getInstance("B") returns the same object with
     * appId still "A".
     */
    public static synchronized SignetSDKInstance getInstance(String mAppId) {
        if (appInterface == null) {
            appInterface = new SignetSDKInstance(mAppId);
        }
        return appInterface;
    }

    // Stores the app id only when none has been saved yet
    private void checkAppId(Context context){
        // Because the stored entry is checked first, an APP_ID saved earlier is never replaced,
        // even when this singleton was built with a different id.
        if (StringUtil.isEmpty(SharedPrefUtil.getString(context,"APP_ID"))) {
            SharedPrefUtil.putString(context,"APP_ID",appId);
        }
    }

    // Maps core result codes to the SDK's success and E0006 codes
    <T extends SignetBaseResult> T revertResult(T result) {
        // Codes compare ignoring case, and the result is changed in place and returned: 0x11000001
        // becomes E0006, 0X00000000 becomes 0000, and any other code stays as it is. A null error
        // code throws NullPointerException.
        if (result.getErrCode().equalsIgnoreCase("0x00000000")) {
            result.setErrCode("0000");
        } else if (result.getErrCode().equalsIgnoreCase("0x11000001")) {
            result.setErrCode("E0006");
        }
        return result;
    }

    Map<String, String> revertResult(Map<String, String> map) {
        // Same mapping on the ERR_CODE entry of the given map, which is modified in place; a map
        // without ERR_CODE throws NullPointerException.
        if (map.get("ERR_CODE").equalsIgnoreCase("0x00000000")) {
            map.put("ERR_CODE", "0000");
        } else if (map.get("ERR_CODE").equalsIgnoreCase("0x11000001")) {
            map.put("ERR_CODE", "E0006");
        }
        return map;
    }

    // True when the code is neither success nor E0006
    boolean otherError(SignetBaseResult result) {
        // Only the mapped forms count as non-errors, so a raw 0x00000000 that has not been through
        // revertResult returns true.
        return !result.getErrCode().equalsIgnoreCase("0000") && !result.getErrCode().equalsIgnoreCase("E0006");
    }

    boolean otherError(Map<String, String> map) {
        // Map form of the same test on ERR_CODE; a missing entry throws NullPointerException.
        return !map.get("ERR_CODE").equalsIgnoreCase("0000") && !map.get("ERR_CODE").equalsIgnoreCase("E0006");
    }

    @Deprecated
    public void enableFingerSign(Context context, String msspId) {
        checkAppId(context);
        // The same Context is passed twice; this method returns nothing, so the outcome can only
        // reach the caller through the handler.
        SignetCoreApi.useCoreFunc(new SetFingerResultCallBack(this, context, msspId, SetFingerOperType.ENABLE_FINGER, context));
    }


    @Deprecated
    public void disableFingerSign(Context context, String msspId) {
        checkAppId(context);
        // Identical to enableFingerSign apart from the handler class and the DISABLE_FINGER
        // operation type.
        SignetCoreApi.useCoreFunc(new SetFingerResultAdapter(this, context, msspId, SetFingerOperType.DISABLE_FINGER, context));
    }

    @Deprecated
    @JavascriptInterface
    public void signDocu(Context context, final String msspId, final String signId) {
        checkAppId(context);
        // No enterprise check here, unlike signDocuInit; msspId and signId are each passed twice.
        SignetCoreApi.useCoreFunc(new SignDocuForwarder(this,context, msspId, signId, signId, msspId,context));
    }


    @Deprecated
    public void signDocuInit(Context context, String msspId, String signId, String docuImgSrc) {
        checkAppId(context);
        // Enterprise ids get a toast, and the method returns before useCoreFunc, so nothing
        // is started. A null msspId throws here.
        if (msspId.startsWith("ENA_")) {
            Toast.makeText(context, "企业用户不支持带图片签署文档", Toast.LENGTH_SHORT).show();
            return;
        }
        // docuImgSrc sits between the two signId arguments; the handler receives the Context
        // twice, as in most of the operations.
        SignetCoreApi.useCoreFunc(new SignDataWithSignIdForwarder(this, context, msspId, signId,
                docuImgSrc, signId, msspId, context));
    }


    @Deprecated
    @JavascriptInterface
    public void setHandWriting(Context context, String msspId) {
        checkAppId(context);
        // A null msspId throws NullPointerException; an empty one is not rejected and goes on to
        // the core call.
        if (msspId.startsWith("ENA_")) {
            Toast.makeText(context, "此接口不允许企业用户调用", Toast.LENGTH_SHORT).show();
            return;
        }
        SignetCoreApi.useCoreFunc(new SetHandWritingForwarder(this,
                context, msspId, SetSignImgType.SET_HANDWRITING, context));
    }


    @Deprecated
    public void pictureHandWriting(Context context, String msspId) {
        checkAppId(context);
        if (msspId.startsWith("ENA_")) {
            Toast.makeText(context, "此接口不允许企业用户调用", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same enterprise gate as setHandWriting; only the handler class and PICTURE_HANDWRITING
        // differ.
        SignetCoreApi.useCoreFunc(new SetSignImageForwarder(this,
                context, msspId, SetSignImgType.PICTURE_HANDWRITING, context));
    }


    @Deprecated
    public void signData(Context context, final String msspId, String signId) {
        checkAppId(context);
        // Unlike offlineSign, enterprise ids are not refused here.
        SignetCoreApi.useCoreFunc(new SignDataForwarder(this,
                context, msspId, signId, signId, msspId,context));
    }


    @Deprecated
    public void addsigndatajob(Context context, String msspId, String algoPolicyType,
                               String dataType, String dataTitle, String dataHash, List<SignDataInfos> contents) {
        checkAppId(context);
        AlgoPolicy algoPolicy;
        // Substring tests run in order, so SM2 wins: "SM2_SHA1" gives SM3withSM2, "RSA_SHA1" gives
        // SHA1withRSA, and anything else, including "SHA256" or an empty string, falls back to
        // SHA256withRSA. Matching is case-sensitive, and a null policy throws.
        if (algoPolicyType.contains("SM2")){
            algoPolicy = AlgoPolicy.SM3withSM2;
        }else if (algoPolicyType.contains("SHA1")){
            algoPolicy = AlgoPolicy.SHA1withRSA;
        }else {
            algoPolicy = AlgoPolicy.SHA256withRSA;
        }
        DataType dataType1;
        // Only a value containing CLEAR_DATA selects clear data; every other value, e.g. "HASH" or
        // "clear_data", is treated as hash data.
        if (dataType.contains("CLEAR_DATA")){
            dataType1 = DataType.CLEAR_DATA;
        }else {
            dataType1 = DataType.HASH_DATA;
        }
        SignType signType;
        // The sign type is taken from dataTitle, not dataType: a title such as "SIGNATURE" gives
        // SIGN, and anything without that substring gives AUTH.
        if (dataTitle.contains("SIGN")){
            signType = SignType.SIGN;
        }else {
            signType = SignType.AUTH;
        }
        // dataHash is the data handed to the handler, and msspId is passed twice.
        SignetCoreApi.useCoreFunc(new SignDataWithPolicyForwarder(this,
                context, msspId, algoPolicy, dataType1, signType, dataHash, contents, msspId, context));
    }


    @Deprecated
    public void offlineSign(final Context context, String msspId, String signPolicy, String dataType,
                            String data) {
        checkAppId(context);
        // Checked before the policy parsing, so an enterprise id is refused even when signPolicy
        // or dataType is null.
        if (msspId.startsWith("ENA_")) {
            Toast.makeText(context, "企业用户不支持离线接口调用", Toast.LENGTH_SHORT).show();
            return;
        }
        AlgoPolicy algoPolicy;
        // Same policy and data-type mapping as addsigndatajob, but the sign type is always SIGN.
        if (signPolicy.contains("SM2")){
            algoPolicy = AlgoPolicy.SM3withSM2;
        }else if (signPolicy.contains("SHA1")){
            algoPolicy = AlgoPolicy.SHA1withRSA;
        }else {
            algoPolicy = AlgoPolicy.SHA256withRSA;
        }
        DataType dataType1;
        if (dataType.contains("CLEAR_DATA")){
            dataType1 = DataType.CLEAR_DATA;
        }else {
            dataType1 = DataType.HASH_DATA;
        }
        SignetCoreApi.useCoreFunc(new OfflineSignForwarder(this,
                context, msspId, algoPolicy, dataType1, SignType.SIGN, data, data, context));
    }


    @Deprecated
    @JavascriptInterface
    public void qrSignData(Context context, final String uuid) {
        checkAppId(context);
        // Identified only by uuid, passed twice; no MSSP id is involved.
        SignetCoreApi.useCoreFunc(new QrSignDataCallBack(this,
                context, uuid, uuid,context));
    }

    @JavascriptInterface
    @Deprecated
    public void login(Context context, String msspId, String signId) {
        checkAppId(context);
        SignetCoreApi.useCoreFunc(new SignLoginCallBackAdapter(this,
                context, msspId, signId, msspId,context));
    }


    @Deprecated
    public void qrLogin(Context context, String uuid) {
        checkAppId(context);
        SignetCoreApi.useCoreFunc(new QrLoginCallBackAdapter(this,
                context, uuid, uuid, context));
    }


    @Deprecated
    public void enterpriseSeal(final Context context, String msspId) {
        checkAppId(context);
        // enterpriseSeal and getEnterpriseSeal take the same arguments and differ only in the
        // handler class.
        SignetCoreApi.useCoreFunc(new EnterpriseSealTotalAdapter(this,
                context, msspId, context));
    }


    @Deprecated
    public void getEnterpriseSeal(final Context context, String msspId) {
        checkAppId(context);
        SignetCoreApi.useCoreFunc(new EnterpriseSealBaseAdapter(this,
                context, msspId, context));
    }


    @Deprecated
    public void getEnterpriseSealImage(Context context, final String msspId, String sealId) {
        checkAppId(context);
        SignetCoreApi.useCoreFunc(new EnterpriseSealImgAdapter(this,
                context, msspId, sealId, context));
    }

    @Deprecated
    public void getDocuInfo(Context context, final String msspId, String docuId) {
        checkAppId(context);
        SignetCoreApi.useCoreFunc(new DocuInfoAdapter(this,
                context, msspId, docuId, context));
    }

    @JavascriptInterface
    @Deprecated
    public void register(Context context, String activeCode) {
        checkAppId(context);
        SignetCoreApi.useCoreFunc(new RegisterResultAdapter(this,
                context, activeCode, context));
    }


    @Deprecated
    public void reqOfflineCert(Context context, final String msspId) {
        checkAppId(context);
        if (msspId.startsWith("ENA_")) {
            Toast.makeText(context, "企业用户不支持离线接口调用", Toast.LENGTH_SHORT).show();
            return;
        }
        // msspId is passed both before and after the first Context.
        SignetCoreApi.useCoreFunc(new OfflineCertRegisterAdapter(this,
                msspId, context, msspId, context));
    }

    @Deprecated
    public void anonymousRegister(Context context, AnonymousUserType userType, String userAuthCode,
                                  String userId) {
        checkAppId(context);
        SignetCoreApi.useCoreFunc(new RegisterWithMsspAdapter(this,
                context, userAuthCode, userId,context));
    }

    @Deprecated
    public void qrRegister(Context context) {
        checkAppId(context);
        SignetCoreApi.useCoreFunc(new RegisterCodeAdapter(this,
                context, context));
    }

    @Deprecated
    public void selfRegister(Context context) {
        checkAppId(context);
        // The three OCR entry points here differ only in handler class and OcrOperType: REGISTER,
        // REGISTER_BACKINFO and GET_INFO.
        SignetCoreApi.useCoreFunc(new SelfRegisterOcrAdapter(this,
                context, OcrOperType.REGISTER, context));
    }

    @Deprecated
    public void selfRegisterandBackUserInfo(Context context) {
        checkAppId(context);
        SignetCoreApi.useCoreFunc(new SelfRegInfoOcrAdapter(this,
                context, OcrOperType.REGISTER_BACKINFO, context));
    }

    @Deprecated
    public void selfRegGetOCR(Context context) {
        checkAppId(context);
        SignetCoreApi.useCoreFunc(new OcrUserInfoAdapter(this, context,
                OcrOperType.GET_INFO, context));
    }


    @Deprecated
    public void findBackUser(Context context, String userName, String idCardNum) {
        checkAppId(context);
        // The ID card type is fixed at SF here; findbackUserWithCredential chooses it from a code.
        SignetCoreApi.useCoreFunc(new FindBackByIdCardAdapter(this,
                context, userName, idCardNum, IdCardType.SF, context));
    }


    @Deprecated
    public void findbackUserWithCredential(Context context, String userName, String docType, String credentialId) {
        checkAppId(context);
        IdCardType idCardType;
        // Exact, case-sensitive match on two-letter codes; any unlisted value, e.g. "sb" or "SF",
        // falls to SF, and a null docType throws NullPointerException because a switch on a String
        // dereferences it.
        switch (docType) {
            case "SB":
                idCardType = IdCardType.SB;
                break;

            case "HZ":
                idCardType = IdCardType.HZ;
                break;

            case "JG":
                idCardType = IdCardType.JG;
                break;

            case "JI":
                idCardType = IdCardType.JI;
                break;

            case "HK":
                idCardType = IdCardType.HK;
                break;

            case "JL":
                idCardType = IdCardType.JL;
                break;
            case "SG":
                idCardType = IdCardType.SG;
                break;

            case "GA":
                idCardType = IdCardType.GA;
                break;
            case "XJ":
                idCardType = IdCardType.XJ;
                break;
            case "WZ":
                idCardType = IdCardType.WZ;
                break;
            case "QT":
                idCardType = IdCardType.QT;
                break;
            default:
                idCardType = IdCardType.SF;
                break;
        }
        // credentialId comes before userName in the handler's arguments, the reverse of this
        // method's parameter order.
        SignetCoreApi.useCoreFunc(new FindBackIdCardTypeAdapter(this, context, credentialId, userName, idCardType,context));
    }

    @Deprecated
    public void findbackUserBySignet(Context context) {
        checkAppId(context);
        // findbackUserBySignet and findbackEnterpriseBySignet pass FINDBACK_USER and
        // FINDBACK_ENTERPRISE respectively, to different handler classes.
        SignetCoreApi.useCoreFunc(new FindBackTypeAdapter(this, context, FindBackType.FINDBACK_USER,context));
    }

    @Deprecated
    public void findbackEnterpriseBySignet(Context context) {
        checkAppId(context);
        SignetCoreApi.useCoreFunc(new FindBackByTypeAdapter(this, context, FindBackType.FINDBACK_ENTERPRISE, context));
    }


    @Deprecated
    public void findbackEnterprise(Context context, String entName, String entCode, String legalName) {
        checkAppId(context);
        SignetCoreApi.useCoreFunc(new FindBackUserForwarder(this, context, entName, entCode, legalName, context));
    }


    @Deprecated
    @JavascriptInterface
    public void clearCert(Context context, String msspId) {
        checkAppId(context);
        // Unlike clearOfflineCert, this rejects a null or empty msspId before touching
        // certificates.
        if (StringUtil.isEmpty(msspId)) {
            Toast.makeText(context, "请传入正确的用户唯一标识", Toast.LENGTH_SHORT).show();
            return;
        }
        // Clears with CertType.ALL_CERT, while clearOfflineCert uses ALL_OFFLINE_CERT.
        SignetToolApi.clearCert(context, msspId, CertType.ALL_CERT);
    }


    @Deprecated
    public void clearOfflineCert(Context context, String msspId) {
        checkAppId(context);
        // A null msspId throws here, and enterprise users are refused.
        if (msspId.startsWith("ENA_")) {
            Toast.makeText(context, "企业用户不支持离线接口调用", Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty msspId passes the prefix test and reaches clearCert unchecked.
        SignetToolApi.clearCert(context, msspId, CertType.ALL_OFFLINE_CERT);
    }


    @Deprecated
    public HashMap<String, String> analyzeCert(String cert) {
        // Takes no Context, so it is the one public operation besides getInstance that skips
        // checkAppId; it returns the info map of the parsed certificate.
        return SignetToolApi.analyzeCert(cert).getInfoMap();
    }


    @Deprecated
    public HashMap<String, String> getUserList(Context context) {
        checkAppId(context);
        // Returns the map held by the SignetToolApi result directly rather than building a
        // ResultEntity.
        return SignetToolApi.getUserList(context).getUserListMap();
    }


    @Deprecated
    public HashMap<CertType, String> getUserCert(Context context, String msspId, CertType type) {
        checkAppId(context);
        // No empty or enterprise check is made on msspId before the lookup.
        return SignetToolApi.getUserCert(context, msspId, type).getUserCertMap();
    }


    public String getDeviceId(Context context) {
        checkAppId(context);
        return SignetToolApi.getDeviceId(context).getDeviceId();
    }

    @Deprecated
    public String getSignImage(Context context, String msspId) {
        checkAppId(context);
        // Returns an empty string, not null, when the msspId is empty or belongs to an enterprise
        // user.
        if (StringUtil.isEmpty(msspId) || msspId.startsWith("ENA_")) {
            Toast.makeText(context, "请传入正确的个人用户唯一标识", Toast.LENGTH_SHORT).show();
            return "";
        }
        return SignetToolApi.getSignImage(context, msspId).getSignImageSrc();
    }


    @Deprecated
    public void getBindDeviceList(Context context, String msspId, ResultCallBack<BindDeviceListResult> callBack) {
        checkAppId(context);
        // Unlike the other core operations, the result goes to the caller's ResultCallBack and no
        // second Context is passed.
        SignetCoreApi.useCoreFunc(new GetDeviceListForwarder(this, context, msspId, callBack));
    }


    @Deprecated
    public void deleteBindDevice(Context context, String msspId, String deviceId, ResultCallBack<ResultEntity> callBack) {
        checkAppId(context);
        // Same pattern as getBindDeviceList, with deviceId added and results typed as
        // ResultEntity.
        SignetCoreApi.useCoreFunc(new DeleteDeviceForwarder(this, context, msspId, deviceId, callBack));
    }

}
