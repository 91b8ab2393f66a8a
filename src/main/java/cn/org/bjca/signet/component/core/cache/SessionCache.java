/*
 * Holds one signing session's state in static fields that every caller shares: named string keys,
 * lists of document ids and temporary images, and maps for signing parameters, fingerprints, OCR
 * results and the final result. setSuccessCode writes the success code and message into resultMap.
 * buildResult copies those two entries into a new SignetBaseResult and then ends the session
 * through clearSession. clearSession empties signParamMap and resultMap, drops the static activity
 * and callback references, closes the three dialogs and resets SignetConfig.coreFuncUsed. A result
 * must therefore be recorded before buildResult runs, since nothing can be read back after it.
 */
package cn.org.bjca.signet.component.core.cache;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.config.SignetConfig;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SessionCache {

    //key_值
    public static final String ERR_CODE = "ERR_CODE";
    public static final String ERR_MSG = "ERR_MSG";
    /**
     * For every key except SEAL_LOCATION and the two TEMP_..._FILE names, the text equals the
     * field name, so always go through these constants rather than retyping the text.
     */
    public static final String USER_MSSPID = "USER_MSSPID";
    public static final String USER_NAME = "USER_NAME";
    public static final String USER_MOBILE = "USER_MOBILE";
    public static final String USER_SELFREGISTER = "USER_SELFREGISTER";

    public static final String USER_ID_CARD_NUMBER = "USER_ID_CARD_NUMBER";
    public static final String USER_ID_CARD_TYPE = "USER_ID_CARD_TYPE";
    public static final String USER_SIGN_IMAGE = "USER_SIGN_IMAGE";
    public static final String USER_SEX = "USER_SEX";
    public static final String USER_FOLK = "USER_FOLK";
    public static final String USER_BIRTHDAY = "USER_BIRTHDAY";
    public static final String USER_ADDRESS = "USER_ADDRESS";
    public static final String USER_ID_CARD_ISSUE = "USER_ID_CARD_ISSUE";
    public static final String USER_ID_CARD_PERIOD = "USER_ID_CARD_PERIOD";
    public static final String USER_ID_CARD_HEAD_IMGBASE64 = "USER_ID_CARD_HEAD_IMGBASE64";
    public static final String USER_ID_CARD_INFOSIDE_IMGBASE64 = "USER_ID_CARD_INFOSIDE_IMGBASE64";
    public static final String USER_ID_CARD_FLAGSIDE_IMGBASE64 = "USER_ID_CARD_FLAGSIDE_IMGBASE64";

    public static final String TEMP_PRECHECK_RESULT = "TEMP_PRECHECK_RESULT";
    public static final String TEMP_SIGNINIT_RESULT = "TEMP_SIGNINIT_RESULT";
    public static final String TEMP_ADD_SIGN_RESULT = "TEMP_ADD_SIGN_RESULT";

    public static final String TEMP_SIGNDOC_INIT_RESULT = "TEMP_SIGNDOC_INIT_RESULT";
    public static final String TEMP_DOCU_ID = "TEMP_DOCU_ID";

    public static final String TEMP_BESTFACE_PATH = "TEMP_BESTFACE_PATH";

    public static final String TEMP_OCR_CONFIG = "TEMP_OCR_CONFIG";

    public static final String TEMP_OCR_CURRENT_TIME = "TEMP_OCR_CURRENT_TIME";

    public static final String TEMP_ID_POSPIC_FIELD = "TEMP_ID_POSPIC_FIELD";

    public static final String TEMP_ID_NEGPIC_FIELD = "TEMP_ID_NEGPIC_FIELD";

    /**
     * Unlike the keys, these two values begin with a slash and end in .jpg, so appending one to a
     * directory path that has no trailing slash gives a file path.
     */
    public static final String TEMP_USER_IDCARD_INFOSIDE_FILE = "/TEMP_USER_IDCARD_INFOSIDE.jpg";

    public static final String TEMP_USER_IDCARD_FLAGSIDE_FILE = "/TEMP_USER_IDCARD_FLAGSIDE.jpg";

    public static final String USER_CERT = "USER_CERT";

    public static final String SIGN_DATA_LIST = "SIGN_DATA_LIST";
    public static final String SIGN_DATA_JOB_ID = "SIGN_DATA_JOB_ID";

    public static final String OFFLINE_CERT = "OFFLINE_CERT";
    public static final String OFFLINE_SIGNATURE = "OFFLINE_SIGNATURE";

    public static final String ENTERPRISE_SEAL_IMAGE = "ENTERPRISE_SEAL_IMAGE";
    public static final String ENTERPRISE_NAME = "ENTERPRISE_NAME";
    public static final String ENTERPRISE_SEAL_LIST = "ENTERPRISE_SEAL_LIST";
    public static final String ENTERPRISE_SEAL_TOTAL = "ENTERPRISE_SEAL_TOTAL";

    public static final String DOCU_STATUS = "DOCU_STATUS";
    public static final String DOCU_URL = "DOCU_URL";
    public static final String SEAL_LOCATION = "SEAL_LOCATIONA";
    public static final String DOCU_SEAL_IMAGE = "DOCU_SEAL_IMAGE";

    public static final String LIVECHECK_BEST_FACE_IMAGE = "LIVECHECK_BEST_FACE_IMAGE";

    public static final String LIVECHECK_HACK_INFO = "LIVECHECK_HACK_INFO";

    public static final String DEVICE_LIST = "DEVICE_LIST";

    public static final String USER_PIN = "USER_PIN";

    public static final String USER_STATE_CODE = "USER_STATE_CODE";

    public static final String QR_SCAN_CODE = "QR_SCAN_CODE";
    public static final String QR_GENERAL_REQUESTCODE = "QR_GENERAL_REQUESTCODE";
    public static final String QR_GENERAL_REGISTERCODE = "QR_GENERAL_REGISTERCODE";
    public static final String REQ_CODE = "REQ_CODE";
    public static final String QR_GENERAL_SIGNCODE = "QR_GENERAL_SIGNCODE";

    /**
     * volatile covers only the field reference. A new list or map assigned here becomes visible to
     * other threads, but ArrayList and HashMap add no locking, so concurrent changes to their
     * contents need outside synchronization.
     */
    public static volatile ArrayList<String> docuIdList = new ArrayList<>();  //存放文档id到list中

    public static volatile ArrayList<String> tempImageList = new ArrayList<>();  //存放待删除临时图像到list中

    public static volatile Map<String, String> signParamMap = new HashMap<>();   //存放一些加签相关文件参数

    /**
     * Values are Objects, and buildResult turns the ERR_CODE and ERR_MSG entries into text with
     * String.valueOf.
     */
    public static volatile Map<String, Object> resultMap = new HashMap<>();   //存放一些最后回调结果数据

    public static volatile Map<String, String> fingerprintMap = new HashMap<>(); //存放指纹
    public static volatile Map<String, String> ocrInfoMap = new HashMap<>(); //存放OCR识别结果

    //成功返回结果
    public static void setSuccessCode() {

        // Same code and text as Constants.ErrorCode.CODE_SUCCESS and ErrorMsg.SUCCESS_MSG.
        resultMap.put(SessionCache.ERR_CODE, "0x00000000");
        resultMap.put(SessionCache.ERR_MSG, "成功");
    }

    //返回结果
    public static final SignetBaseResult buildResult() {

        SignetBaseResult result = new SignetBaseResult();

        // String.valueOf on a missing entry gives the four-letter text null, not a null reference,
        // so a session that never set a code yields an errCode of "null".
        result.setErrCode(String.valueOf(resultMap.get(SessionCache.ERR_CODE)));
        result.setErrMsg(String.valueOf(resultMap.get(SessionCache.ERR_MSG)));

        // Must stay after both reads: clearSession empties resultMap, so reading afterwards would
        // give "null" for both code and message. After setSuccessCode, for example, the result
        // carries 0x00000000 and the success text.
        SessionCache.clearSession();

        return result;

    }

    /**
     * 清理会话缓存
     */
    public static final void clearSession() {

        //静态引用置空
        SignetCoreApiActivity.activityInstance = null;
        SignetCoreApiActivity.callBack = null;
        //清空会话数据
        signParamMap.clear();
        resultMap.clear();

        //dialog置关闭
        DialogHelper.dismissLoadingDialog();
        DialogHelper.dismissAlertDialog();
        DialogHelper.dismissTipDialog();

        //重置部分参数
        SignetConfig.coreFuncUsed = false;

    }

}
