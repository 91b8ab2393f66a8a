/*
 * Groups the component's fixed values by topic in nested interfaces. These cover integer result,
 * return, request and server response codes, hexadecimal error code text and message texts, bundle
 * and storage key names, user state and type labels, asset page URLs, server API paths, class and
 * method names for reflection, document id prefixes and resource ids. Every value is a
 * compile-time constant except OFFLINE_SIGN_CACHE_DIR. That field is computed once, when ApiPath
 * is first initialized.
 */
package cn.org.bjca.signet.component.core.callback2;

import cn.org.bjca.signet.component.core.utils.StringUtil;

/**
 * Interface fields are implicitly public static final, and javac copies constant values into the
 * classes that read them. After changing a value, every reading class must be recompiled or it
 * keeps the old one.
 */
public interface Constants {
    
    /**
     * 回调结果码
     */
    interface ResultCode {
        /**
         * Integer result codes, kept separate from the hexadecimal text codes in ErrorCode.
         */
        int RESULT_CAMERA_PERMISSION = 256;
        int RESULT_FINGERPRINT_PERMISSION = 257;
        /**
         * The five codes are all distinct, so they can serve as labels of a single switch; keep
         * any new code distinct as well.
         */
        int RESULT_PHONE_STATE_PERMISSION = 16777474;
        int RESULT_STORAGE_PERMISSION = 16777475;

        int RESULT_ACTIVE_SUCCESS = 272;
    }

    interface ReturnCode {
        /**
         * -1 lies outside the 2001–2002 pair, so it cannot be confused with either callback
         * outcome.
         */
        int RETURN_NONE = -1;
        int RETURN_SUCCESS_CALLBACK = 2001;
        int RETURN_FAIL_CALLBACK = 2002;
    }

    interface RequestCode {
        /**
         * Two groups: 2110 to 2119 without gaps, and 2020 to 2033 without 2027 and 2028. All
         * twenty-two values are distinct.
         */
        int REQ_2110 = 2110;
        int REQ_2111 = 2111;
        int REQ_2112 = 2112;
        int REQ_2113 = 2113;
        int REQ_2114 = 2114;
        int REQ_2115 = 2115;
        int REQ_2116 = 2116;
        int REQ_2117 = 2117;
        int REQ_2118 = 2118;
        int REQ_2119 = 2119;

        int REQ_2020 = 2020;
        int REQ_2021 = 2021;
        int REQ_2022 = 2022;
        int REQ_2023 = 2023;
        int REQ_2024 = 2024;
        int REQ_2025 = 2025;
        int REQ_2026 = 2026;
        int REQ_2029 = 2029;
        int REQ_2030 = 2030;
        int REQ_2031 = 2031;
        int REQ_2032 = 2032;
        int REQ_2033 = 2033;
    }

    /**
     * 应用错误码
     */
    interface ErrorCode {
        /**
         * Values are text, not numbers, so compare them with String.equals. That test is
         * case-sensitive, so 0x8000100D and 0x8000100d differ. Each name after CODE_ repeats the
         * hex digits of its value, CODE_SUCCESS aside.
         */
        String CODE_18000002 = "0x18000002";
        String CODE_81100002 = "0x81100002";
        String CODE_80001003 = "0x80001003";
        String CODE_81200001 = "0x81200001";
        String CODE_12100000 = "0x12100000";
        String CODE_14100001 = "0x14100001";
        String CODE_14100002 = "0x14100002";
        String CODE_15100001 = "0x15100001";
        String CODE_8000100D = "0x8000100D";
        String CODE_8000100C = "0x8000100C";
        String CODE_8000100E = "0x8000100E";
        String CODE_80001008 = "0x80001008";
        String CODE_80001012 = "0x80001012";
        String CODE_14300001 = "0x14300001";
        String CODE_8000300A = "0x8000300A";
        String CODE_80004004 = "0x80004004";
        String CODE_8000402C = "0x8000402C";
        String CODE_80001009 = "0x80001009";
        String CODE_14200004 = "0x14200004";
        String CODE_14200007 = "0x14200007";
        String CODE_14200008 = "0x14200008";
        String CODE_80000000 = "0x80000000";
        String CODE_SUCCESS = "0x00000000";
        String CODE_12200001 = "0x12200001";
        String CODE_11000001 = "0x11000001";
        String CODE_12200000 = "0x12200000";
    }

    /**
     * 应用错误信息
     */
    interface ErrorMsg {
        String SUCCESS_MSG = "成功";
        String PARAM_EMPTY_MSG = "参数不能为空";
        String USER_CANCEL_MSG = "用户取消操作";
        String NETWORK_UNAVAILABLE_MSG = "网络不可用，请检查网络设置";
        String PRECHECK_FAIL_MSG = "预验证信息失败";
        /**
         * These two texts end in a separator, a colon or a trailing space, so anything appended
         * directly follows it.
         */
        String EXCEPTION_MSG = "异常:";
        String PARAM_EXCEPTION_MSG = "参数异常 : ";
        String USER_NOT_EXIST_MSG = "用户不存在或已注销";
        String USER_NOT_ACTIVE_MSG = "用户未激活";
        String USER_FROZEN_MSG = "用户被冻结";
        String DEVICE_CERT_REVOKED_MSG = "用户设备证书已注销";
        String SMS_CODE_ERROR_MSG = "短信验证码错误";
        String NO_LOCAL_CERT_MSG = "本地无证书";
        String FINGERPRINT_UNSUPPORTED_MSG = "设备不支持指纹";
        String NO_FINGERPRINT_MSG = "设备内无指纹";
        String SERVICE_EXCEPTION_MSG = "服务异常,请检查激活码或用户信息等参数是否正确";
        String FUNCTION_UNSUPPORTED_MSG = "暂不支持此功能";
        String PRIVACY_REJECTED_MSG = "用户不接受隐私协议，功能无法正常执行";
        String QR_FORMAT_ERROR_MSG = "二维码格式不正确";
        String ENTERPRISE_UNSUPPORTED_MSG = "企业用户不支持此功能";
    }

    interface BundleKey {
        /**
         * Each value is the field name with KEY_ inserted after BUNDLE_, except that
         * BUNDLE_IMAGE_ID maps to BUNDLE_KEY_IMAGEID without the inner underscore. Copy values
         * from here rather than deriving them.
         */
        String BUNDLE_LIVEACTION_NUMBER = "BUNDLE_KEY_LIVEACTION_NUMBER";
        String BUNDLE_GEN_CERT_PIN = "BUNDLE_KEY_GEN_CERT_PIN";

        String BUNDLE_CARD_TYPE = "BUNDLE_KEY_CARD_TYPE";

        //key-value
        String BUNDLE_FINDBACK_BY_SIGNET = "BUNDLE_KEY_FINDBACK_BY_SIGNET";
        String BUNDLE_ACTIVE_CODE = "BUNDLE_KEY_ACTIVE_CODE";
        String BUNDLE_REQ_CODE = "BUNDLE_KEY_REQ_CODE";
        String BUNDLE_USER_NAME = "BUNDLE_KEY_USER_NAME";
        String BUNDLE_USER_CARDNUMBER = "BUNDLE_KEY_USER_CARDNUMBER";
        String BUNDLE_ENTER_ORG = "BUNDLE_KEY_ENTER_ORG";
        String BUNDLE_MSSP_ID = "BUNDLE_KEY_MSSP_ID";
        String BUNDLE_SIGN_ID = "BUNDLE_KEY_SIGN_ID";
        String BUNDLE_ANONYMOUS_ID = "BUNDLE_KEY_ANONYMOUS_ID";
        String BUNDLE_ANONYMOUS_AUTHCODE = "BUNDLE_KEY_ANONYMOUS_AUTHCODE";
        String BUNDLE_ADD_SIGN_ALGO = "BUNDLE_KEY_ADD_SIGN_ALGO";
        String BUNDLE_ADD_SIGN_DATATYPE = "BUNDLE_KEY_ADD_SIGN_DATATYPE";
        String BUNDLE_ADD_SIGN_TYPE = "BUNDLE_KEY_ADD_SIGN_TYPE";
        String BUNDLE_ADD_MEMO = "BUNDLE_KEY_ADD_MEMO";
        String BUNDLE_DOCU_ID = "BUNDLE_KEY_DOCU_ID";
        String BUNDLE_DOCU_IMAGE = "BUNDLE_KEY_DOCU_IMAGE";
        String BUNDLE_IDCARD_POSPIC_FIELD = "BUNDLE_KEY_IDCARD_POSPIC_FIELD";
        String BUNDLE_IDCARD_NEGPIC_FIELD = "BUNDLE_KEY_IDCARD_NEGPIC_FIELD";
        String BUNDLE_USER_MOBILE = "BUNDLE_KEY_USER_MOBILE";
        String BUNDLE_OFFLINE_SIGN_TEXT = "BUNDLE_KEY_OFFLINE_SIGN_TEXT";
        String BUNDLE_IMAGE_ID = "BUNDLE_KEY_IMAGEID";
        String BUNDLE_DEVICE_ID = "BUNDLE_KEY_DEVICE_ID";
        String BUNDLE_PIN = "BUNDLE_KEY_PIN";
    }

    interface PolicyText {
        /**
         * The intro ends in a newline, so any text placed right after it starts on its own line.
         */
        String privacyPolicyIntro = "感谢您使用云签名服务。以下政策将帮助您了解云签名收集、使用、保存、共享您的个人信息的情况，以及您所享有的相关权利。\n";
        String privacyPolicyPrompt = "请您阅读个人信息保护政策和用户服务协议，点击“允许”后开始接受我们的服务。";
    }


    /**
     * 启动 MSSP 设备激活的方式
     */
    interface ActiveType {
        String ACTIVE_USER = "ActiveUser";
        String ACTIVE_ENTERPRISE = "ActiveEnterprise";
        /**
         * Still an ordinary constant with a value; the annotation only makes the compiler warn
         * where the field is used.
         */
        @Deprecated
        String ACTIVE_ENTERPRISE_OPERATOR = "ActiveEnterpriseOperator";
        String ACTIVE_ANONY_USER = "ActiveAnonyUser";
    }

    /**
     * 用户状态
     */
    interface UserState {
        String MOBILE_CHANGED = "MOBILE_CHANGED";
        String NEW_USER = "NEW_USER";
        String USER_GEN_KEY = "USER_GEN_KEY";
        String OLD_DEVICE = "OLD_DEVICE";
        String REPLACE_DEVICE = "REPLACE_DEVICE";
        String NO_USER = "NO_USER";
        /**
         * These equal what Boolean.toString and String.valueOf(boolean) return, so such output can
         * be compared with equals against them.
         */
        String TRUE_STRING = "true";
        String FALSE_STRING = "false";
        String ADD_DEVICE = "ADD_DEVICE";
        String AUTHCODE_RIGHT = "AUTHCODE_RIGHT";//邀请码匹配正确
    }


    /**
     * 用户类型
     */
    interface AccountType {
        String PERSONAL = "PERSONAL";
        String ENTERPRISE = "ENTERPRISE";
    }

    /**
     * 用户协议、隐私声明html页面
     */
    interface AgreementUrl {
        String OLD_USER_PAGE = "file:///android_asset/MsspClient/olduser.html";
        String OLD_USER_EN_PAGE = "file:///android_asset/MsspClient/olduseren.html";
        String ACTIVE_PIN_PAGE = "file:///android_asset/MsspClient/active_pin.html";
        String ACTIVE_NOPIN_PAGE = "file:///android_asset/MsspClient/active_nopin.html";
        String INPUT_PHONE_PAGE = "file:///android_asset/MsspClient/inputPhoneNum.html";
        String CONFIRM_ID_PAGE = "file:///android_asset/MsspClient/confirmID.html";
        String AGREEMENT_JSON_URL = "https://files.example/MSSPFileServer/agreement.json";
    }

    /**
     * 证件类型标识
     */
    interface IdCardPrefix {
        /**
         * The nine codes equal the names of the matching IdCardType constants, so
         * IdCardType.valueOf succeeds on any of them. XJ, GA and QT in that enum have no code
         * here.
         */
        String ID_HK = "HK";
        String ID_HZ = "HZ";
        String ID_JG = "JG";
        String ID_JL = "JL";
        String ID_SB = "SB";

        String ID_SG = "SG";
        String ID_JI = "JI";
        String ID_SF = "SF";
        String ID_WZ = "WZ";
    }

    /**
     * 密钥
     */
    interface KeyName {
        String RSA_LOGIN_CERT_KEY = "RSA_LOGIN_CERT";
        String SM2_LOGIN_CERT_KEY = "SM2_LOGIN_CERT";
        String userListKey = "KEY_USER_LIST";
        String seedRandomKey = "KEY_SEED_RANDOM";
        String offlineSignRsaKey = "KEY_OFFLINE_SIGN_RSA";
        String offlineLoginRsaKey = "KEY_OFFLINE_LOGIN_RSA";
        String offlineSignSm2Key = "KEY_OFFLINE_SIGN_SM2";
        String offlineLoginSm2Key = "KEY_OFFLINE_LOGIN_SM2";
        String userNameInfoKey = "KEY_USER_NAME_INFO";
        String userIdNumInfoKey = "KEY_USER_IDNUM_INFO";
        String signRsaKey = "KEY_SIGN_RSA";
        String signSm2Key = "KEY_SIGN_SM2";
        String loginRsaKey = "KEY_LOGIN_RSA";
        String loginSm2Key = "KEY_LOGIN_SM2";
        String loginRandomKey = "KEY_LOGIN_RANDOM";
        String fingerIvKey = "KEY_FINGER_IV";
        String fingerEncResultKey = "KEY_FINGER_ENC_RESULT";
        String accessTokenKey = "KEY_ACCESS_TOKEN";
        String userNameKey = "KEY_USER_NAME";
        String signImageKey = "KEY_SIGN_IMAGE";
        String appPolicyKey = "APP_POLICY";
        /**
         * These four values equal the CERT_OFFLINE_... values in CryptoConstant, so equals between
         * the two groups holds only while each pair is changed together.
         */
        String offlineSignRsaCert = "CERT_OFFLINE_SIGN_RSA";
        String offlineLoginRsaCert = "CERT_OFFLINE_LOGIN_RSA";
        String offlineSignSm2Cert = "CERT_OFFLINE_SIGN_SM2";
        String offlineLoginSm2Cert = "CERT_OFFLINE_LOGIN_SM2";
        String userMobileKey = "KEY_USER_MOBILE";
        String rsaSignCert = "RSA_SIGN_CERT";
        String sm2SignCert = "SM2_SIGN_CERT";
    }

    /**
     * 加密常量
     */
    interface CryptoConstant {
        String HASH_TYPE = "HASH";
        String CLEAR_DATA_TYPE = "CLEAR_DATA";
        String TEXT_TYPE = "TEXT";
        String SHA256_NAME = "SHA256";
        String SM3_NAME = "SM3";
        String CERT_POLICY_COUNT = "CERT_POLICY_COUNT";
        String CERT_POLICY = "CERT_POLICY";
        String USE_PIN = "USE_PIN";
        String NO_PIN = "NO_PIN";
        String RSA_ALG = "RSA";
        String SM2_ALG = "SM2";
        String SIGN_TYPE = "SIGN";
        String AUTH_TYPE = "AUTH";
        String COORDINATION_TYPE = "COORDINATION";
        String SOFT_CERT_TYPE = "SOFT_CERT";
        String AUTHORIZE_TYPE = "AUTHORIZE";
        String CERT_OFFLINE_SIGN_RSA_TYPE = "CERT_OFFLINE_SIGN_RSA";
        String CERT_OFFLINE_LOGIN_RSA_TYPE = "CERT_OFFLINE_LOGIN_RSA";
        String CERT_OFFLINE_SIGN_SM2_TYPE = "CERT_OFFLINE_SIGN_SM2";
        String CERT_OFFLINE_LOGIN_SM2_TYPE = "CERT_OFFLINE_LOGIN_SM2";
        String SHA1_NAME = "SHA1";
    }

    /**
     * 服务器返回错误码
     */
    interface ResponseCode {
        /**
         * Thirty-four distinct int codes in no numeric order; check the whole list before adding
         * one so that no value repeats.
         */
        int RESPONSE_1032 = 1032;
        int RESPONSE_1010 = 1010;
        int RESPONSE_1065 = 1065;
        int RESPONSE_1066 = 1066;
        int RESPONSE_1079 = 1079;
        int RESPONSE_1078 = 1078;
        int RESPONSE_1080 = 1080;
        int RESPONSE_2201 = 2201;
        int RESPONSE_2202 = 2202;
        int RESPONSE_1081 = 1081;
        int RESPONSE_1001 = 1001;
        int RESPONSE_1009 = 1009;
        int RESPONSE_1036 = 1036;
        int RESPONSE_1042 = 1042;
        int RESPONSE_1031 = 1031;
        int RESPONSE_1005 = 1005;
        int RESPONSE_1003 = 1003;
        int RESPONSE_1012 = 1012;
        int RESPONSE_1015 = 1015;
        int RESPONSE_1016 = 1016;
        int RESPONSE_1020 = 1020;
        int RESPONSE_1007 = 1007;
        int RESPONSE_1011 = 1011;
        int RESPONSE_1002 = 1002;
        int RESPONSE_1008 = 1008;
        int RESPONSE_1013 = 1013;
        int RESPONSE_1050 = 1050;
        int RESPONSE_1051 = 1051;
        int RESPONSE_1052 = 1052;
        int RESPONSE_1060 = 1060;
        int RESPONSE_1061 = 1061;
        int RESPONSE_1062 = 1062;
        int RESPONSE_1063 = 1063;
        int RESPONSE_1064 = 1064;
    }

    /**
     * http请求api路径
     */
    interface ApiPath {
        /**
         * Paths come in three forms. Most start with m2/ or m/ and no slash, API_WECHAT_SHORT_CODE
         * starts with a slash, and API_ZERO is the single character 0. OFFLINE_SIGN_CACHE_DIR
         * below is a directory path, not an API path.
         */
        String API_ZERO = "0";
        String API_PRECHECK = "m2/precheck";
        String API_REQ_CERT = "m2/reqcert";
        String API_SIGN_LOCATION = "m2/getsignlocation";
        String API_UPLOAD_IDCARD_IMAGE = "m2/uploadidcardimage";
        String API_UPLOAD_LIVE_IMAGE = "m2/uploadliveimage";
        String API_UPLOAD_LIVE_IMAGE_ENCRYPT = "m2/uploadliveimageEncrypt";
        String API_APP_CONFIG = "m2/getappconfig";
        String API_UPLOAD_FILE = "m2/uploadfile";
        String API_DEVICE_LIST = "m2/getdevicelist";
        String API_REMOVE_USER_DEVICE = "m2/removeuserdevice";
        String API_WECHAT_SHORT_CODE = "/WechatAppletServer/applet/v1/getDataByShortCode";
        String API_REPORT_BUG = "m/reportbug";
        String API_SELF_REG = "m2/selfreg";
        String API_ACTIVE_DEVICE = "m2/activedevice";
        String API_USER_ACTIVE = "m2/useractive";
        String API_USER_LOGIN = "m2/userlogin";
        String API_REG_WITH_AUTHCODE = "m2/regwithauthcode";
        String API_CHECK_PIN = "m2/checkpin";
        String API_REQ_CHALLENGE_SIGN = "m2/reqchallengesign";
        String API_UPDATE_PERSONAL_SEAL = "m/updatepersonalseal";
        String API_USER_KEY_STATE = "m2/getuserkeystate";
        String API_REG_WITH_ACCOUNT = "m2/regwithuseraccount";
        String API_REACTIVE = "m/reactive";
        String API_ENTERPRISE_SEAL = "m2/getenterpriseseal";
        String API_SIGN_DATA_FINISH = "m2/signdatafinish";
        /**
         * The V1 finish path uses the m/ prefix where API_SIGN_DATA_FINISH uses m2/.
         */
        String API_SIGN_DATA_FINISH_V1 = "m/signdatafinish";
        String API_ENTERPRISE_SEAL_IMAGE = "m2/getenterprisesealimage";
        /**
         * Same text as API_REQ_CHALLENGE_SIGN, so both fields name the same path.
         */
        String API_REQ_CHALLENGE_SIGN_V2 = "m2/reqchallengesign";
        String API_APP_POLICY = "m2/getapppolicy";
        String API_REQ_LOCAL_CERT = "m2/reqlocalcert";
        String API_RECORD_LOCAL_SIGN_DATA = "m2/recordlocalsigndata";

        String API_SIGN_DOCU_INIT = "m2/signdocuinit";
        String API_SIGN_DOCU_FINISH = "m2/signdocufinish";
        String API_ADD_SIGN_DATA_JOB = "m2/addsigndatajob";
        String API_GET_SIGN_DATA = "m/getsigndata";
        String API_SIGN_INIT = "m2/signinit";
        String API_SIGN_DATA = "m/signdata";
        /**
         * Built at initialization from four parts: a slash, the first four characters of
         * StringUtil.digest over the first literal's bytes, another slash, and the first six
         * characters of the digest of offlineSignCache. Reading this field initializes ApiPath and
         * runs StringUtil.digest. String.substring throws StringIndexOutOfBoundsException if a
         * digest text is shorter than 4 or 6 characters. getBytes uses the platform charset, which
         * gives the same bytes for these ASCII texts on any charset that extends ASCII.
         */
        String OFFLINE_SIGN_CACHE_DIR = "/" + StringUtil.digest("ACME".getBytes())
                .substring(0, 4) + "/" + StringUtil.digest("offlineSignCache".getBytes()).substring(0, 6);
    }

    /**
     * 反射目标配置
     */
    interface ReflectTarget {
        /**
         * Names are held as text, so the compiler does not check them. Renaming or moving a target
         * class or method needs the matching text changed here, or the reflective lookup fails
         * only at run time.
         */
        String SEAL_API_CLASS = "cn.org.bjca.signet.component.seal.activity.SignetSealApi";
        String SEAL_FUNC_INVOKE = "useSealFuncInvoke";
        String SEAL_PICTURE_FUNC_INVOKE = "useSealPictureFuncInvoke";
        String LIVECHECK_API_CLASS = "cn.org.bjca.livecheckplugin.LiveCheckApi";
        String LIVECHECK_FUNC_INVOKE = "startLiveCheckFrameWorkInvoke";
        String OCR_API_CLASS = "cn.org.bjca.signet.component.ocr.activity.SignetOcrApi";
        String OCR_FUNC_INVOKE = "useOcrFuncInvoke";
        String QR_API_CLASS = "cn.org.bjca.signet.component.qr.activity.SignetQrApi";
        String QR_FUNC_INVOKE = "useQrFuncInvoke";
    }

    /**
     * 文档id前缀
     */
    interface DocumentPrefix {
        /**
         * Each prefix ends in an underscore, so none begins another: SDG_ does not start with SD_,
         * and a startsWith test matches at most one of them.
         */
        String ENDOCG_PREFIX = "ENDOCG_";
        String DOCU_PREFIX = "DOCU_";
        String ENA_PREFIX = "ENA_";
        String SD_PREFIX = "SD_";
        String SDG_PREFIX = "SDG_";

        /**
         * The standard data URI header for base64 PNG; prepending it to base64 image text makes a
         * value usable as an image source.
         */
        String PNG_BASE64_PREFIX = "data:image/png;base64,";
    }

    /**
     * 资源标识配置
     */
    interface ResourceId {
        /**
         * A FLAG_ value is the decimal form of the hexadecimal number in its name: 0x40000001 = 4 ×
         * 2^28 + 1 = 1073741825. Keep the name and the value in step.
         */
        int POPUP_TITLE_ID = 1610612737;
        /**
         * The popup ids are all distinct from the FLAG_ values below, so one id never matches both
         * sets.
         */
        int POPUP_ICON_ID = 1610612738;
        int POPUP_MESSAGE_ID = 1610612740;
        int POPUP_CONFIRM_ID = 1610612741;
        int FLAG_40000001 = 1073741825;
        int FLAG_40000002 = 1073741826;
        int FLAG_40000003 = 1073741827;
        int FLAG_40000004 = 1073741828;
        int FLAG_40000005 = 1073741829;
        int FLAG_20000001 = 536870913;
        int FLAG_20000002 = 536870914;
        int FLAG_20000003 = 536870915;
        int FLAG_20000004 = 536870916;
        /**
         * For example, 0x50000001 = 5 × 2^28 + 1 = 1342177281, and 0x20000001 = 2 × 2^28 + 1 =
         * 536870913. A name from 0x80000000 upward would pass Integer.MAX_VALUE, 2147483647, and
         * wrap to a negative int.
         */
        int FLAG_50000001 = 1342177281;
        int FLAG_50000002 = 1342177282;
        int FLAG_50000003 = 1342177283;
        int FLAG_50000004 = 1342177284;
        int FLAG_50000005 = 1342177285;
        String APP_DOMAIN = "app.example";
        String APP_NAME = "Signet";
        String APP_PACKAGE_NAME = "SignetApp";
    }

}
