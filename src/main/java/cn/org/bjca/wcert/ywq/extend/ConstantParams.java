/*
 * Holds shared constants: string result codes, each paired with a user-facing message, plus
 * submit-mode keys and activity request codes.
 */
package cn.org.bjca.wcert.ywq.extend;

public class ConstantParams {
    public final static String MESSAGE_NET_FAILURE = "连接失败，请检查网络后重试！";
    /**
     * Codes are strings, so compare them with equals, not ==.
     */
    public final static String SIGN_NOT_STAMP = "1002";
    public final static String SIGN_NOT_STAMP_TIP = "用户还未设置签章，请先到安签应用设置签章后再进行签名";
    public final static String SIGN_NOT_CERT = "1001";
    public final static String SIGN_NOT_CERT_TIP = "证书不存在";
    public final static String SIGN_NULL_PARAMS = "1003";
    public final static String SIGN_NULL_PARAMS_TIP = "参数为空，请传递正确的参数进行操作";
    public final static String BATCH_COUNT_ERROR = "1006";
    public final static String BATCH_COUNT_ERROR_TIP = "批量签名条数上限超出100条，请重新选择！";
    public final static String PERMISSION_REFUSE = "1004";
    public final static String PERMISSION_REFUSE_TIP = "应用缺少必要的权限";
    public final static String GET_SIGN_ID_ERROR = "1007";
    public final static String VERIFY_SIGN_ERROR = "1008";
    public final static String CANCEL = "1111";
    public final static String FAILURE_MESSAGE = "操作失败";
    public final static String SUBMIT_SIG_BY_LIST = "list";
    public final static String SUBMIT_SIG_BY_BUSINESS_ID = "signId";
    /**
     * SIGN_CALL_SUCCESS, SUCCESS and REQUEST_RESULT_SUCCESS all hold "0", and FAILURE and
     * REQUEST_RESULT_FAILURE both hold "-1", so checking against either member of a pair gives the
     * same answer.
     */
    public final static String SIGN_CALL_SUCCESS = "0";
    public final static String FAILURE = "-1";
    public final static String SUCCESS = "0";
    /**
     * The same limit as the one stated in BATCH_COUNT_ERROR_TIP, so change both together.
     */
    public final static int BATCH_COUNT_UPPER = 100;

    public static final int ACTIVITY_REQUEST_SIGN_BATCH = 2010;//批量合一码RequestCode
    /**
     * Derived as 2010 + 1 = 2011, which keeps the two request codes distinct in onActivityResult.
     */
    public static final int ACTIVITY_REQUEST_QR_OAUTH = ACTIVITY_REQUEST_SIGN_BATCH + 1;//二维码授权RequestCode

    public static final String REQUEST_RESULT_FAILURE = "-1";
    public static final String REQUEST_RESULT_SUCCESS = "0";

}
