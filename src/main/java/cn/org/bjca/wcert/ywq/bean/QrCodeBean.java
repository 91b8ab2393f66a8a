/*
 * Holds the fields parsed from a QR code plus a status and message pair, and toGson() serialises
 * them without the transient constants. The pair starts as failure and flips to success once a
 * non-empty signId or uniqueId is set through its setter.
 */
package cn.org.bjca.wcert.ywq.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

public class QrCodeBean {
    public final transient String STATUS_SUCCESS = "0";
    public final transient String STATUS_FAILURE = "-1";
    public final transient String MESSAGE_SUCCESS = "二维码解析成功";
    public final transient String MESSAGE_FAILURE = "二维码解析失败，请重试！";
    private String signId;//签约id
    private String uniqueId;//临时订单号
    private String templateId;//模板id
    private String extendValue;//扩展参数
    /**
     * Gson fills fields directly rather than through the setters, so a parsed bean takes its
     * status from the JSON or from this default, not from the setter rule.
     */
    private String status = STATUS_FAILURE;
    private String message = MESSAGE_FAILURE;
    private String uuid;

    public String toGson(){
        return new Gson().toJson(this);
    }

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

    public String getSignId() {
        return signId;
    }

    public void setSignId(String signId) {
        this.signId = signId;
        // For example, setSignId("") leaves status "-1", while setSignId("a1") sets it to "0"; a
        // later empty value does not set it back.
        if(!TextUtils.isEmpty(signId)) {
            status = STATUS_SUCCESS;
            message = MESSAGE_SUCCESS;
        }
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
        if(!TextUtils.isEmpty(uniqueId)) {
            status = STATUS_SUCCESS;
            message = MESSAGE_SUCCESS;
        }
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getExtendValue() {
        return extendValue;
    }

    public void setExtendValue(String extendValue) {
        this.extendValue = extendValue;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
