/*
 * Exposes the signing component to the host app through one shared instance. Every public entry
 * point except the two analyzeCert overloads first copies the stored app ID into AppConfig when
 * none is configured. Interactive operations build a callback object and hand it to
 * SignetCoreApi.useCoreFunc, and those callbacks call back into revertResult, otherError and
 * sendResultBroadcast here. Synchronous operations (clearing certificates, analysis, user list,
 * user certificate, device ID, sign image) call SignetToolApi directly, normalize the error code,
 * broadcast a ResultEntity, and the getters also return the data.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.AnalyzeCertResult;
import cn.org.bjca.signet.component.core.bean.results.GetCertResult;
import cn.org.bjca.signet.component.core.bean.results.GetDeviceIdResult;
import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;
import cn.org.bjca.signet.component.core.bean.results.SignImageResult;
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
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//签章SDK对接工具
public class SignetSDKInstance2 {

    /**
     * Static and written only by the constructor, so the ID given to the first getInstance call is
     * what checkAppId later stores.
     */
    private static String appId = "";

	/**
	 * Nothing in this class clears it once set.
	 */
	private static SignetSDKInstance2 appInterface = null;

	private SignetSDKInstance2(String mAppId) {
		// APP ID
		appId = mAppId;
	}

	/**
	 * 获取签章SDK工具类实例
	 * 
	 * @return 签章SDK工具类实例
	 */
	public static synchronized SignetSDKInstance2 getInstance(String mAppId) {
		// Only the first call's mAppId is used. Later calls return the existing instance and ignore
		// their argument, so a different app ID cannot be set this way afterwards.
		if (appInterface == null) {
			appInterface = new SignetSDKInstance2(mAppId);
		}
		return appInterface;
	}

    /**
     * APP_ID未配置时写入当前appId
     * @param context
     */
	private void checkAppId(Context context) {
	    // Only fills APP_ID when it is empty, so a value already stored in AppConfig takes
	    // precedence over the one passed to getInstance.
	    if(StringUtil.isEmpty(AppConfig.getValue(context, "APP_ID"))){
            AppConfig.setValue(context, "APP_ID", appId);
        }
    }



    /************************************************************/

    /**
     * 发送广播结果
     * @param context
     * @param resultEntity
     */
    void sendResultBroadcast(Context context, ResultEntity resultEntity){
        // Both overloads send the same action with the entity under the key resultEntity;
        // receivers tell operations apart by the entity's callback type.
        Bundle bundle = new Bundle();
        bundle.putSerializable("resultEntity", resultEntity);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction("cn.org.bjca.signet");
        // Restricting the intent to the calling app's own package keeps the broadcast from being
        // delivered to other apps.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 发送广播结果
     * @param context
     * @param resultEntity
     */
    private void sendResultBroadcast(Context context, OfflineSignResultEntity resultEntity){
        // Same intent layout as the ResultEntity version, so a receiver reading resultEntity has
        // to check which entity class it got.
        Bundle bundle = new Bundle();
        bundle.putSerializable("resultEntity", resultEntity);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction("cn.org.bjca.signet");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 旧版code兼容处理
     * @param signetBaseResult
     * @param <T>
     * @return
     */
    <T extends SignetBaseResult> T revertResult(T signetBaseResult){
        // Maps the two legacy hex codes to their short forms, comparing case-insensitively:
        // 0x00000000 becomes 0000 and 0x11000001 becomes E0006. Every other code is left as is,
        // and the same object is returned. getErrCode must not be null.
        if(signetBaseResult.getErrCode().equalsIgnoreCase("0x00000000")){
            signetBaseResult.setErrCode("0000");
        }else if(signetBaseResult.getErrCode().equalsIgnoreCase("0x11000001")){
            signetBaseResult.setErrCode("E0006");
        }
        return signetBaseResult;
    }

    /**
     * 旧版code兼容处理（map）
     * @param signetBaseResult
     * @return
     */
    Map<String, String> revertResult(Map<String, String> signetBaseResult){
        // Map counterpart for results keyed by ERR_CODE; the map is changed in place and returned,
        // and the key must be present.
        if(signetBaseResult.get("ERR_CODE").equalsIgnoreCase("0x00000000")){
            signetBaseResult.put("ERR_CODE", "0000");
        }else if(signetBaseResult.get("ERR_CODE").equalsIgnoreCase("0x11000001")){
            signetBaseResult.put("ERR_CODE", "E0006");
        }
        return signetBaseResult;
    }

    /**
     * 非预期错误
     * @param signetBaseResult
     */
    boolean otherError(SignetBaseResult signetBaseResult){
        // True for any code besides 0000 and E0006, so it is meant to run after revertResult. A
        // raw 0x00000000 would count as an error here, while the same result after revertResult
        // would not.
        return !(signetBaseResult.getErrCode().equalsIgnoreCase("0000") || signetBaseResult.getErrCode().equalsIgnoreCase("E0006"));
    }

    /**
     * 非预期错误
     * @param signetBaseResult
     */
    boolean otherError(Map<String, String> signetBaseResult){
        // Like the object overload, expects codes already passed through revertResult.
        return !(signetBaseResult.get("ERR_CODE").equalsIgnoreCase("0000") || signetBaseResult.get("ERR_CODE").equalsIgnoreCase("E0006"));
    }

    /************************************************************/

    /**
     * 启用指纹签署（调用后需留意广播结果）
     */
    @Deprecated
    public void enableFingerSign(Context context, String MSSP_ID) {

	    //检查AppID
        checkAppId(context);

        // The outcome is not returned; the callback, built with this instance, normalizes it and
        // sends it as a broadcast.
        SignetCoreApi.useCoreFunc(new SetFingerForwarder(this, context, MSSP_ID, SetFingerOperType.ENABLE_FINGER, context));
	}




    /**
     * 禁用指纹签署（调用后需留意广播结果）
     */
    @Deprecated
    public void disableFingerSign(Context context, String MSSP_ID) {

	    //检查AppID
        checkAppId(context);

        // Same arguments as enableFingerSign apart from the operation type, but handled by a
        // separate class.
        SignetCoreApi.useCoreFunc(new SetFingerResultHandler(this, context, MSSP_ID, SetFingerOperType.DISABLE_FINGER, context));
	}


    /**
     * 根据证书签署文档（调用后需留意广播结果）
     */
    @JavascriptInterface
    @Deprecated
    public void signDocu(Context context, String MSSP_ID, String SIGN_ID) {
        //检查AppID
        checkAppId(context);

        // SIGN_ID and MSSP_ID are each passed twice, in the same pattern that signData and
        // signDataAndReturnPin use.
        SignetCoreApi.useCoreFunc(new SignDocuCallBack(this, context, MSSP_ID, SIGN_ID, SIGN_ID, MSSP_ID, context));

    }


    /**
     * 签署文档（企业用户不支持，调用后需留意广播结果）
     */
    @Deprecated
    public void signDocuInit(Context context, String MSSP_ID, String SIGN_ID, String docuImgSrc) {

        //检查AppID
        checkAppId(context);

        // Rejects IDs starting with "ENA_" before any core call. The caller sees only a toast and
        // never gets a broadcast. A null MSSP_ID throws NullPointerException here.
        if(MSSP_ID.startsWith("ENA_")){
            Toast.makeText(context,"企业用户不支持带图片签署文档", Toast.LENGTH_SHORT).show();
            return;
        }

        // docuImgSrc is passed through unchanged; the IDs are repeated as in signDocu.
        SignetCoreApi.useCoreFunc(new SignDocuWithIdCallBack(this, context, MSSP_ID, SIGN_ID, docuImgSrc, SIGN_ID, MSSP_ID, context));

    }






    /**
     * 触发手写签章（调用后需留意广播结果）
     */
    @JavascriptInterface
    @Deprecated
    public void setHandWriting(Context context, String MSSP_ID) {
        //检查AppID
        checkAppId(context);

        // 企业用户不允许调用
        if(MSSP_ID.startsWith("ENA_")){
            Toast.makeText(context,"此接口不允许企业用户调用", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only personal IDs reach this point; enterprise IDs were stopped above with a toast and
        // get no broadcast.
        SetSignImageResultCallBack setSignImageResultCallBack = new SetSignImageResultCallBack(this, context, MSSP_ID, SetSignImgType.SET_HANDWRITING, context);
        SignetCoreApi.useCoreFunc(setSignImageResultCallBack);

    }


    /**
     * 触发拍摄签章（调用后需留意广播结果）
     */
    @Deprecated
    public void pictureHandWriting(Context context, String MSSP_ID) {
        //检查AppID
        checkAppId(context);

        // 企业用户不允许调用
        if(MSSP_ID.startsWith("ENA_")){
            Toast.makeText(context,"此接口不允许企业用户调用", Toast.LENGTH_SHORT).show();
            return;
        }

        // Same checks as setHandWriting; only the image type and the handler class differ.
        SignetCoreApi.useCoreFunc(new SetSignImageAltCallBack(this, context, MSSP_ID, SetSignImgType.PICTURE_HANDWRITING, context));

    }

    /**
     * 根据用户签署数据（调用后需留意广播结果）
     */
    @Deprecated
    public void signData(Context context, String MSSP_ID, String SIGN_ID) {
        //检查AppID
        checkAppId(context);

        SignetCoreApi.useCoreFunc(new SignDataResultCallBack(this, context, MSSP_ID, SIGN_ID, SIGN_ID, MSSP_ID, context));
    }

    /**
     * 添加数据签名任务（调用后需留意广播结果）
     *
     * @param context   : Activity上下文
     * @param MSSP_ID   : 用户MSSP_ID
     * @param algoPolicy: 签名算法 SM3withSM2  SHA1withRSA  SHA256withRSA
     * @param dataType  : 签名数据的类型 HASH_DATA  CLEAR_DATA
     * @param signType  : 签名方式　SIGN  AUTH
     * @param clearData : 待签名数据
     * @param infoList  : 待签名数据明细
     */
    @Deprecated
    public void addsigndatajob(Context context, String MSSP_ID, String algoPolicy, String dataType,
                               String signType, String clearData, List<SignDataInfos> infoList) {

        //检查AppID
        checkAppId(context);

        // The algorithm is picked by substring, checking SM2 first. "SM3withSM2" gives SM3withSM2
        // and "SHA1withRSA" gives SHA1withRSA. Anything else, including "SHA256withRSA" or an
        // empty string, falls back to SHA256withRSA. A null string throws.
        AlgoPolicy algo = algoPolicy.contains("SM2") ? AlgoPolicy.SM3withSM2 :
                (algoPolicy.contains("SHA1") ? AlgoPolicy.SHA1withRSA : AlgoPolicy.SHA256withRSA);

        // Only a string containing CLEAR_DATA selects clear data; every other value, such as
        // HASH_DATA or a misspelling, means hash data.
        DataType dType = dataType.contains("CLEAR_DATA") ? DataType.CLEAR_DATA : DataType.HASH_DATA;

        // Any string containing SIGN selects SIGN, otherwise AUTH: "SIGN" gives SIGN, while "AUTH"
        // or "" gives AUTH.
        SignType sType = signType.contains("SIGN") ? SignType.SIGN : SignType.AUTH;

        // MSSP_ID appears twice in the argument list, and infoList is passed through as given.
        AddSignDataJobCallBack addSignDataJobCallBack = new AddSignDataJobCallBack(this, context, MSSP_ID, algo, dType, sType, clearData, infoList, MSSP_ID, context);

        SignetCoreApi.useCoreFunc(addSignDataJobCallBack);
    }

    /**
     * 离线数据签名（企业用户不支持，调用后需留意广播结果）
     */
    @Deprecated
    public void offlineSign(Context context, String MSSP_ID, String algoPolicy, String dataType, String plainText) {
        //检查AppID
        checkAppId(context);

        // 企业用户不允许调用
        if(MSSP_ID.startsWith("ENA_")){
            Toast.makeText(context,"企业用户不支持离线接口调用", Toast.LENGTH_SHORT).show();
            return;
        }

        // Same substring rules as addsigndatajob; the signing mode is not taken from the caller
        // but fixed to SIGN below.
        AlgoPolicy algo = algoPolicy.contains("SM2") ? AlgoPolicy.SM3withSM2 :
                (algoPolicy.contains("SHA1") ? AlgoPolicy.SHA1withRSA : AlgoPolicy.SHA256withRSA);
        DataType dType = dataType.contains("CLEAR_DATA") ? DataType.CLEAR_DATA : DataType.HASH_DATA;

        // plainText is passed twice, mirroring how the other handlers repeat an ID.
        OfflineSignCallBack offlineSignCallBack = new OfflineSignCallBack(this, context, MSSP_ID, algo, dType, SignType.SIGN, plainText,plainText,context);

        SignetCoreApi.useCoreFunc(offlineSignCallBack);
    }

    /**
     * 二维码签署（调用后需留意广播结果）
     */
    @JavascriptInterface
    @Deprecated
    public void qrSignData(Context context, String MSSP_ID) {

        //检查AppID
        checkAppId(context);

        SignetCoreApi.useCoreFunc(new QrSignDataForwarder(this, context, MSSP_ID, MSSP_ID, context));
    }

    /**
     * 登录（调用后需留意广播结果）
     */
    @JavascriptInterface
    @Deprecated
    public void login(Context context, String MSSP_ID, String principal) {

        //检查AppID
        checkAppId(context);

        // principal is passed through as given; MSSP_ID again appears twice.
        SignetCoreApi.useCoreFunc(new LoginForwarder(this, context, MSSP_ID, principal, MSSP_ID, context));
    }

    /**
     * 二维码登录（调用后需留意广播结果）
     */
    @Deprecated
    public void qrLogin(Context context, String MSSP_ID) {

        //检查AppID
        checkAppId(context);

        SignetCoreApi.useCoreFunc(new QrLoginForwarder(this, context, MSSP_ID, MSSP_ID, context));
    }

    /**
     * 触发企业印章操作（调用后需留意广播结果）
     */
    @Deprecated
    public void enterpriseSeal(Context context, String MSSP_ID) {

        //检查AppID
        checkAppId(context);

        SignetCoreApi.useCoreFunc(new EnterpriseSealTotalForwarder(this, context, MSSP_ID, context));
    }

    /**
     * 获取企业用户基础印章信息（调用后需留意广播结果）
     */
    @Deprecated
    public void getEnterpriseSeal(Context context, String MSSP_ID) {

        //检查AppID
        checkAppId(context);

        SignetCoreApi.useCoreFunc(new EnterpriseSealBaseForwarder(this, context, MSSP_ID, context));
    }

    /**
     * 获取企业用户某个印章图片（调用后需留意广播结果）
     */
    @Deprecated
    public void getEnterpriseSealImage(Context context, String MSSP_ID, String sealId) {

        //检查AppID
        checkAppId(context);

        // sealId is passed through unchecked.
        SignetCoreApi.useCoreFunc(new EnterpriseSealImageForwarder(this, context, MSSP_ID, sealId, context));
    }

    /**
     * 获取文档信息（调用后需留意广播结果）
     */
    @Deprecated
    public void getDocuInfo(Context context, String MSSPID, String docuId) {

        //检查AppID
        checkAppId(context);

        SignetCoreApi.useCoreFunc(new DocuInfoForwarder(this, context, MSSPID, docuId, context));
    }



    /**
     * 用户注册（调用后需留意广播结果）
     */
    @JavascriptInterface
    @Deprecated
    public void register(Context context, String ACTIVE_CODE) {

        //检查AppID
        checkAppId(context);

        RegisterResultHandler registerResultHandler=new RegisterResultHandler(this, context, ACTIVE_CODE, context);
        SignetCoreApi.useCoreFunc(registerResultHandler);

    }

    /**
     * 获取离线证书（企业用户不支持，调用后需留意广播结果）
     */
    @Deprecated
    public void reqOfflineCert(Context context, String MSSP_ID) {

        //检查AppID
        checkAppId(context);

        // Enterprise IDs get a toast and no broadcast, as in the other offline operations.
        if(MSSP_ID.startsWith("ENA_")){
            Toast.makeText(context,"企业用户不支持离线接口调用", Toast.LENGTH_SHORT).show();
            return;
        }

        // Argument order differs from most handlers here: MSSP_ID comes before the context.
        OfflineCertResultHandler offlineCertResultHandler = new OfflineCertResultHandler(this, MSSP_ID, context, MSSP_ID, context);
        SignetCoreApi.useCoreFunc(offlineCertResultHandler);

    }

    /**
     * 匿名注册（调用后需留意广播结果）
     */
    @Deprecated
    public void anonymousRegister(Context context, AnonymousUserType USER_TYPE, String USER_INFO, String msspId) {

        //检查AppID
        checkAppId(context);

        AnonymousRegisterHandler anonymousRegisterHandler = new AnonymousRegisterHandler(this, context, USER_INFO, msspId, context);
        SignetCoreApi.useCoreFunc(anonymousRegisterHandler);

    }

    /**
     * 二维码注册获取证书（调用后需留意广播结果）
     */
    @Deprecated
    public void qrRegister(Context context) {

        //检查AppID
        checkAppId(context);

        QrRegisterHandler qrRegisterHandler = new QrRegisterHandler(this, context, context);
        SignetCoreApi.useCoreFunc(qrRegisterHandler);

    }


    /**
     * 触发本人OCR注册（已废弃，调用后需留意广播结果）
     */
    @Deprecated
    public void selfRegister(Context context) {

        //检查AppID
        checkAppId(context);
        SelfRegisterResultHandler selfRegisterResultHandler = new SelfRegisterResultHandler(this, context, OcrOperType.REGISTER, context);
        SignetCoreApi.useCoreFunc(selfRegisterResultHandler);

    }

    /**
     * 触发用户注册（同时返回用户识别到的信息，调用后需留意广播结果）
     */
    @Deprecated
    public void selfRegisterandBackUserInfo(Context context) {

        //检查AppID
        checkAppId(context);

        SelfRegInfoResultHandler selfRegInfoResultHandler = new SelfRegInfoResultHandler(this, context, OcrOperType.REGISTER_BACKINFO, context);
        SignetCoreApi.useCoreFunc(selfRegInfoResultHandler);

    }

    /**
     * 触发获取用户OCR识别信息（调用后需留意广播结果）
     */
    @Deprecated
    public void selfRegGetOCR(Context context) {

        //检查AppID
        checkAppId(context);

        // GET_INFO results are relayed by SelfRegGetOcrCallBack together with the recognized user
        // fields.
        SelfRegGetOcrCallBack selfRegGetOcrCallBack = new SelfRegGetOcrCallBack(this, context, OcrOperType.GET_INFO, context);

        SignetCoreApi.useCoreFunc(selfRegGetOcrCallBack);
    }

    /**
     * 触发身份证找回证书（调用后需留意广播结果）
     */
    @Deprecated
    public void findBackUser(Context context, String USER_ID_CARD_NUMBER, String USER_NAME) {

        //检查AppID
        checkAppId(context);

        // The ID-card path always uses type SF; findbackUserWithCredential is the variant that
        // lets the caller choose the type.
        FindBackUserSimpleCallBack findBackUserSimpleCallBack = new FindBackUserSimpleCallBack(this, context, USER_ID_CARD_NUMBER, USER_NAME, IdCardType.SF, context);

        SignetCoreApi.useCoreFunc(findBackUserSimpleCallBack);
    }


    /**
     * 触发认证要素找回证书（调用后需留意广播结果）
     */
    @Deprecated
    public void findbackUserWithCredential(Context context, String CREDENTIAL_NAME, String CERT_TYPE, String CREDENTIAL_ID) {

        //检查AppID
        checkAppId(context);

        IdCardType idCardType;
        // Codes must match exactly, including case. Any unrecognized code falls back to SF, so
        // "sf" and "XX" both give SF. A null CERT_TYPE throws NullPointerException in the switch.
        switch (CERT_TYPE){
            case "SF": idCardType = IdCardType.SF; break;
            case "HZ": idCardType = IdCardType.HZ; break;
            case "GA": idCardType = IdCardType.GA; break;
            case "HK": idCardType = IdCardType.HK; break;
            case "QT": idCardType = IdCardType.QT; break;
            case "WZ": idCardType = IdCardType.WZ; break;
            case "XJ": idCardType = IdCardType.XJ; break;
            case "SG": idCardType = IdCardType.SG; break;
            case "SB": idCardType = IdCardType.SB; break;
            case "JG": idCardType = IdCardType.JG; break;
            case "JI": idCardType = IdCardType.JI; break;
            case "JL": idCardType = IdCardType.JL; break;
            default: idCardType = IdCardType.SF;
        }
        // The callback takes the credential ID before the name, while this method takes the name
        // first.
        FindBackUserWithCredentialCallBack findBackUserWithCredentialCallBack = new FindBackUserWithCredentialCallBack(this, context, CREDENTIAL_ID, CREDENTIAL_NAME, idCardType, context);

        SignetCoreApi.useCoreFunc(findBackUserWithCredentialCallBack);
    }


    /**
     * 触发Signet找回个人证书操作（调用后需留意广播结果）
     */
    @Deprecated
    public void findbackUserBySignet(Context context) {

        //检查AppID
        checkAppId(context);

        FindBackUserByTypeCallBack findBackUserByTypeCallBack = new FindBackUserByTypeCallBack(this, context, FindBackType.FINDBACK_USER, context);
        SignetCoreApi.useCoreFunc(findBackUserByTypeCallBack);
    }


    /**
     * 触发Signet找回企业证书操作（调用后需留意广播结果）
     */
    @Deprecated
    public void findbackEnterpriseBySignet(Context context) {

        //检查AppID
        checkAppId(context);

        // Personal and enterprise recovery through Signet differ only in the FindBackType and the
        // handler class.
        FindBackUserByTypeAltCallBack findBackUserByTypeAltCallBack = new FindBackUserByTypeAltCallBack(this, context, FindBackType.FINDBACK_ENTERPRISE, context);
        SignetCoreApi.useCoreFunc(findBackUserByTypeAltCallBack);
    }

    /**
     * 触发认证要素找回企业证书（调用后需留意广播结果）
     */
    @Deprecated
    public void findbackEnterprise(Context context, String LEGAL_REPRESENTATIVE_CREDENTIAL, String LEGAL_REPRESENTATIVE_CREDENTIAL_NAME, String ENTERPRISE_NAME) {

        //检查AppID
        checkAppId(context);

        // The three enterprise fields are passed in the order this method receives them.
        FindBackUserByInfoCallBack findBackUserByInfoCallBack = new FindBackUserByInfoCallBack(this, context, LEGAL_REPRESENTATIVE_CREDENTIAL, LEGAL_REPRESENTATIVE_CREDENTIAL_NAME, ENTERPRISE_NAME, context);
        SignetCoreApi.useCoreFunc(findBackUserByInfoCallBack);
    }

    /**
     * 清除用户证书（调用后需留意广播结果）
     */
    @JavascriptInterface
    @Deprecated
    public void clearCert(Context context, String USER_ID) {

        //检查AppID
        checkAppId(context);

        // Empty or null USER_ID stops here with a toast and no broadcast.
        if(StringUtil.isEmpty(USER_ID)){
            Toast.makeText(context,"请传入正确的用户唯一标识", Toast.LENGTH_SHORT).show();
            return;
        }

        // Normalized right away so the checks below see the short codes.
        SignetBaseResult signetWSResult = revertResult(SignetToolApi.clearCert(context, USER_ID, CertType.ALL_CERT));

        // Checked before otherError because revertResult leaves 0x14300001 unchanged and
        // otherError would turn it into E0001. Resulting mapping: 0000 and E0006 stay, 0x14300001
        // becomes E0003, and anything else becomes E0001.
        if (signetWSResult.getErrCode().equalsIgnoreCase("0x14300001")){
            signetWSResult.setErrCode("E0003");
        }else if(otherError(signetWSResult)){
            signetWSResult.setErrCode("E0001");
        }

        ResultEntity resultEntity = new ResultEntity();

        resultEntity.setMsg(signetWSResult.getErrMsg());
        resultEntity.setStatus(signetWSResult.getErrCode());
        resultEntity.setCallBackType("clearCertCallBack");

        sendResultBroadcast(context, resultEntity);
    }

    /**
     * 离线证书注销（企业用户不支持，调用后需留意广播结果）
     */
    @Deprecated
    public void clearOfflineCert(Context context, String MSSP_ID) {

        //检查AppID
        checkAppId(context);

        if(MSSP_ID.startsWith("ENA_")){
            Toast.makeText(context,"企业用户不支持离线接口调用", Toast.LENGTH_SHORT).show();
            return;
        }

        // Same flow as clearCert apart from the certificate type passed and the enterprise check
        // in place of the empty check.
        SignetBaseResult signetWSResult = revertResult(SignetToolApi.clearCert(context, MSSP_ID, CertType.ALL_OFFLINE_CERT));

        if (signetWSResult.getErrCode().equalsIgnoreCase("0x14300001")){
            signetWSResult.setErrCode("E0003");
        }else if(otherError(signetWSResult)){
            signetWSResult.setErrCode("E0001");
        }

        ResultEntity resultEntity = new ResultEntity();

        resultEntity.setMsg(signetWSResult.getErrMsg());
        resultEntity.setStatus(signetWSResult.getErrCode());
        resultEntity.setCallBackType("clearCertCallBack");

        sendResultBroadcast(context, resultEntity);
    }


    /************************************************************/

    //证书信息解析
    @Deprecated
    public HashMap<String, String> analyzeCert(String cert) {

        // No code normalization, no broadcast and no app ID check; only the parsed info map is
        // returned.
        AnalyzeCertResult analyzeCertResult = SignetToolApi.analyzeCert(cert);

        return analyzeCertResult.getInfoMap();
    }

    //证书信息解析（同时发送广播）
    @Deprecated
    public HashMap<String, String> analyzeCert(Context context, String USER_ID) {

        // Unlike the other broadcasting methods, this overload does not call checkAppId; the
        // context is used only for sending.
        AnalyzeCertResult signetWSResult = revertResult(SignetToolApi.analyzeCert(USER_ID));

        if (signetWSResult.getErrCode().equalsIgnoreCase("0x14300001")){
            signetWSResult.setErrCode("E0003");
        }else if(otherError(signetWSResult)){
            signetWSResult.setErrCode("E0001");
        }

        ResultEntity resultEntity = new ResultEntity();

        resultEntity.setMsg(signetWSResult.getErrMsg());
        resultEntity.setStatus(signetWSResult.getErrCode());
        resultEntity.setInfoMap(signetWSResult.getInfoMap());
        resultEntity.setCallBackType("analyzeCertCallBack");

        sendResultBroadcast(context, resultEntity);

        // The map is returned whatever the final status is, so callers must look at the broadcast
        // status to tell success from failure.
        return signetWSResult.getInfoMap();
    }


    /************************************************************/


    /**
     * 获取本地用户列表（返回结果，同时发送广播）
     */
    @Deprecated
    public HashMap<String, String> getUserList(Context context) {

        //检查AppID
        checkAppId(context);

        // Same three-way code mapping as clearCert; the user map is both broadcast and returned.
        GetUserListResult signetWSResult = revertResult(SignetToolApi.getUserList(context));

        if (signetWSResult.getErrCode().equalsIgnoreCase("0x14300001")){
            signetWSResult.setErrCode("E0003");
        }else if(otherError(signetWSResult)){
            signetWSResult.setErrCode("E0001");
        }

        ResultEntity resultEntity = new ResultEntity();

        resultEntity.setMsg(signetWSResult.getErrMsg());
        resultEntity.setStatus(signetWSResult.getErrCode());
        resultEntity.setUserListMap(signetWSResult.getUserListMap());
        resultEntity.setCallBackType("getUserListCallBack");

        sendResultBroadcast(context, resultEntity);

        return signetWSResult.getUserListMap();

    }

    /**
     * 获取指定用户证书（返回结果，同时发送广播）
     */
    @Deprecated
    public HashMap<CertType, String> getUserCert(Context context, String USER_ID, CertType certType) {

        //检查AppID
        checkAppId(context);

        // certType is passed straight to the tool API, and the returned map is keyed by
        // certificate type.
        GetCertResult signetWSResult = revertResult(SignetToolApi.getUserCert(context, USER_ID, certType));

        if (signetWSResult.getErrCode().equalsIgnoreCase("0x14300001")){
            signetWSResult.setErrCode("E0003");
        }else if(otherError(signetWSResult)){
            signetWSResult.setErrCode("E0001");
        }

        ResultEntity resultEntity = new ResultEntity();

        resultEntity.setMsg(signetWSResult.getErrMsg());
        resultEntity.setStatus(signetWSResult.getErrCode());
        resultEntity.setUserCertMap(signetWSResult.getUserCertMap());
        resultEntity.setCallBackType("getUserCertCallBack");

        sendResultBroadcast(context, resultEntity);

        return signetWSResult.getUserCertMap();

    }

    /**
     * 获取设备唯一标识（返回结果，同时发送广播）
     */
    public String getDeviceId(Context context) {

        //检查AppID
        checkAppId(context);

        // The device ID is broadcast and returned even when the status ends up as E0001 or E0003.
        GetDeviceIdResult signetWSResult = revertResult(SignetToolApi.getDeviceId(context));

        if (signetWSResult.getErrCode().equalsIgnoreCase("0x14300001")){
            signetWSResult.setErrCode("E0003");
        }else if(otherError(signetWSResult)){
            signetWSResult.setErrCode("E0001");
        }

        ResultEntity resultEntity = new ResultEntity();

        resultEntity.setMsg(signetWSResult.getErrMsg());
        resultEntity.setStatus(signetWSResult.getErrCode());
        resultEntity.setDeviceId(signetWSResult.getDeviceId());
        resultEntity.setCallBackType("getDeviceIdCallBack");

        sendResultBroadcast(context, resultEntity);

        return signetWSResult.getDeviceId();
    }

    /**
     * 获取指定个人用户签章图片（返回结果，同时发送广播）
     */
    @Deprecated
    public String getSignImage(Context context, String USER_ID) {

        //检查AppID
        checkAppId(context);

        // Empty IDs and enterprise IDs return an empty string with a toast, without calling the
        // tool API or broadcasting.
        if(StringUtil.isEmpty(USER_ID) || USER_ID.startsWith("ENA_")){
            Toast.makeText(context,"请传入正确的个人用户唯一标识", Toast.LENGTH_SHORT).show();
            return "";
        }

        SignImageResult signetWSResult = revertResult(SignetToolApi.getSignImage(context, USER_ID));

        if (signetWSResult.getErrCode().equalsIgnoreCase("0x14300001")){
            signetWSResult.setErrCode("E0003");
        }else if(otherError(signetWSResult)){
            signetWSResult.setErrCode("E0001");
        }

        ResultEntity resultEntity = new ResultEntity();

        resultEntity.setMsg(signetWSResult.getErrMsg());
        resultEntity.setStatus(signetWSResult.getErrCode());
        resultEntity.setSignImageSrc(signetWSResult.getSignImageSrc());
        resultEntity.setCallBackType("getSignImageCallBack");

        sendResultBroadcast(context, resultEntity);

        // Returns the image source from the tool result, which is also what the broadcast carries.
        return signetWSResult.getSignImageSrc();
    }


    /************************************************************/

    /**
     * 用户签署数据并返回PIN码（调用后需关注广播）
     */
    public void signDataAndReturnPin(Context context, String MSSP_ID, String SIGN_ID) {

        //检查AppID
        checkAppId(context);

        // Same argument pattern as signData, with SignDataPinCallBack as the handler.
        SignetCoreApi.useCoreFunc(new SignDataPinCallBack(this, context, MSSP_ID, SIGN_ID, SIGN_ID, MSSP_ID, context));
    }
  
}
