/*
 * Fixed Chinese hint texts that the SDK hands back to listeners beside an error code, or shows
 * while it loads.
 */
package cn.org.bjca.sdk.core.inner.values;

/**
 * 提示信息
 */
public final class ErrorHint {
    public static final String USER_NETWORK_LOAD = "正在加载，请稍候…";
    public static final String CANCEL = "用户取消操作";
    public static final String PARAMS_NULL = "参数不正确";
    public static final String PIN_DIFFERENT = "两次输入的签名密码不一致";
    public static final String PIN_LENGTH = "签名密码须为6-16位";
    public static final String PIN_LOCKED = "签名密码已锁定";
    public static final String PIN_OK = "签名密码验证通过";
    /**
     * SDKYWXManager pairs this with ErrorCode.CERT_NOT_EXISTS_LOCAL whenever CertModel.certUser
     * finds no local user id.
     */
    public static final String CERT_NOT_EXISTS_LOCAL = "本地证书不存在，请先下载证书";
    public static final String CERT_CLEARED = "证书已清除";
    public static final String BATCH_COUNT_ERROR = "批量签名数量不正确";
    public static final String SIGN_SUCCESS = "签名成功";
    /**
     * Sent with ErrorCode.SUCCESS, not with an error code, when hidePinWindow or
     * CertActivity.finish closes a window.
     */
    public static final String WINDOW_CLOSED = "窗口已关闭";
    public static final String PIN_KEEP_DAY_ERROR = "免密天数须为1-30天";
    public static final String FINGER_SIGN_STATE_ON = "指纹签名功能已开启";
    public static final String FINGER_SIGN_STATE_OFF = "指纹签名功能已关闭";
    public static final String FINGER_NONE = "设备未录入指纹";
    public static final String SIGN_AUTO_NONE = "未开启该机构的自动签名";
}
