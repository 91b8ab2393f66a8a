/*
 * Base of most results: an error code and a message, both strings. Neither has a default, so a
 * fresh instance holds null for each until it is set.
 */
package cn.org.bjca.signet.component.core.bean.results;

import java.io.Serializable;

/**
 * 结果基类，errCode 为十六进制文本，"0x00000000" 表示成功
 */
public class SignetBaseResult implements Serializable {

    private String errCode;
    private String errMsg;

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
