/*
 * Base of most answers here; subclasses add their own fields. errCode is a String, so success is
 * tested with string equality, not a numeric compare.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

/**
 * 服务端应答：errCode 为 "0" 表示成功
 */
public class MsspResponseBase {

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
