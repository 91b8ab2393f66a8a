/*
 * Checked exception holding an error code string. The one-argument constructor leaves the code at
 * its default, and the two-argument constructor replaces it.
 */
package cn.org.bjca.signet.component.core.exception;

/**
 * 组件异常：错误码（十六进制文本）与错误信息
 */
public class SignetException extends Exception {

    private String errCode = "0x12200000";

    public SignetException(String errMsg) {
        super(errMsg);
    }

    public SignetException(String errCode, String errMsg) {
        super(errMsg);
        this.errCode = errCode;
    }

    public String getErrCode() {
        return errCode;
    }
}
