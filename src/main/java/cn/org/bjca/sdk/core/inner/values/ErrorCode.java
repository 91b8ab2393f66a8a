/*
 * Defines the SDK's result codes as public string constants used in ResultBean results, translates
 * a few external codes into them, and can list every code by reflection. getErrorCodeList builds
 * that list once into a shared static field and returns the same list afterwards.
 */
package cn.org.bjca.sdk.core.inner.values;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 文 件 名: ErrorCode
 * 描    述: 错误码
 */

public final class ErrorCode implements Serializable {
    /**
     * Null until the first getErrorCodeList call. Being protected rather than public, it is left
     * out of the getFields scan.
     */
    protected static List<String> mErrorCodeList;
    public static final String SUCCESS = "0";// 成功
    public static final String CANCEL = "3000";// 用户取消操作
    public static final String CERT_NOT_EXISTS = "004x007";// 用户证书不存在
    public static final String CERT_ERROR = "004x001";// 用户证书错误
    public static final String CERT_BE_STOP = "004x009";// 用户证书已被停用
    public static final String CERT_BE_CANCEL = "002x033";// 用户证书已被注销
    public static final String CERT_BE_OTHER = "002x039";// 用户证书其他异常
    public static final String CERT_ERROR_BAC = "004x021";// 用户证书错误
    public static final String CERT_INVALID = "004x030";// 证书已过期
    public static final String USER_DIFFERENT = "1015";// 证书不属于同一个用户
    public static final String PERMISSION_REFUSE = "1004";// 权限不足
    public static final String FINGER_SIGN_STATE_ON = "1011";// 指纹签名功能已开启
    public static final String FINGER_SIGN_STATE_OFF = "1012";// 指纹签名功能已关闭
    public static final String PIN_RESET_SUCCESS = "1013";// PIN重置成功
    public static final String CERT_NOT_EXISTS_LOCAL = "1001";// 用户证书不存在
    public static final String PARAMS_NULL = "1003";// 参数不正确
    public static final String CERT_NOT_SERVER = "1014";// 用户证书不存在证书服务器
    public static final String DATA_NOT_EXISTS = "003x081";// 用户数据不存在
    public static final String DATA_STATE_ERROR = "003x070";// 用户数据状态不正常
    public static final String DATA_NOT_SELF = "003x072";// 用户数据不为本人数据
    public static final String PIN_KEEP_DAY_ERROR = "1008";// pin保持时间错误
    public static final String PHONE_ERROR = "1009";// 手机号输入不对
    public static final String SIGN_NOT_STAMP = "1002";// 签名缺少印章
    public static final String CLIENT_CERT_SERVER_NOT_ENOUGH = "002x064";// 平台证书服务器证书不够
    public static final String USER_NOT_IN_CLIENT = "002x065";// 平台不存在该用户
    public static final String SERVER_OUT_NUMBER = "005x017";// 超过最大次数
    public static final String CERT_UPDATE_TIME_NOT_ALLOW = "1007";// 当前时间不允许证书续期
    public static final String ERROR_INNER = "007x001";// sdk内部异常
    public static final String ERROR_NET = "2001";// 网络访问异常
    public static final String QR_VERIFY_ERROR = "2002";// 二维码扫描结果验证异常
    public static final String QR_VERIFY_GRANT_ERROR = "2003";// 授权码验证异常
    public static final String BATCH_COUNT_ERROR = "1006";// 批量签名，签名数量不对


    /**
     * Matches exact strings only: "004x021" becomes CERT_ERROR ("004x001"), "0x11000001" becomes
     * CANCEL ("3000"), and "0x00000000" becomes SUCCESS ("0"). Any other value, null included, is
     * returned unchanged.
     */
    public static String getErrorCode(String errorCode) {
        if (TextUtils.equals(errorCode, "004x021")) {
            return ErrorCode.CERT_ERROR;
        } else if (TextUtils.equals(errorCode, "0x11000001")) {
            return ErrorCode.CANCEL;
        } else if (TextUtils.equals(errorCode, "0x00000000")) {
            return ErrorCode.SUCCESS;
        } else {
            return errorCode;
        }
    }

    /**
     * getFields returns only public fields, in no guaranteed order, and each String value among
     * them is added, so the list holds every code constant. Synchronization keeps two first
     * callers from building it twice. Callers get the shared list itself, so changes to it affect
     * later callers.
     */
    protected synchronized static List getErrorCodeList() {
        if (mErrorCodeList == null) {
            mErrorCodeList = new ArrayList<>();
            Field[] fields = ErrorCode.class.getFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                try {
                    // The fields are static, so the object passed to get is ignored.
                    Object errorCode = field.get(ErrorCode.class);
                    if (errorCode instanceof String) {
                        mErrorCodeList.add((String) errorCode);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return mErrorCodeList;
    }


}
