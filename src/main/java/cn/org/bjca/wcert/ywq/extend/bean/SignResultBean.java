/*
 * Server result that defaults to failure and can be serialized with Gson or Java serialization.
 * check() compares status with "0". A result that is never filled therefore reads as status "-1"
 * with the failure message.
 */
package cn.org.bjca.wcert.ywq.extend.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The defaults describe a failure (status "-1", a failure message and an empty SignBean), so an
 * unset result never passes check().
 */
public class SignResultBean implements Serializable {
    /**
     * Fixed so that serialized instances still deserialize after the class changes. Change it only
     * to break compatibility on purpose.
     */
    private static final long serialVersionUID = 1532933570842847062L;
    /**
     * 成功
     */
    private static final String SUCCESS = "0";
    /**
     * 返回码
     */
    private String status = "-1";
    /**
     * 返回信息
     */
    private String message = "签名失败";
    /**
     * 数据
     */
    private SignBean data=new SignBean();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public SignBean getData() {
        return data;
    }

    public void setData(SignBean data) {
        this.data = data;
    }

    /**
     * True only when status is exactly "0"; a null passed to setStatus makes this throw
     * NullPointerException.
     */
    public boolean check() {
        return status.equals(SUCCESS);
    }

    /**
     * Uses Gson defaults, so a null message or data is omitted while the default values are
     * written.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
