/*
 * Serializable push-parameter bean holding a notify type, business type, content, a reserve type
 * that defaults to "message", and a notice flag. toJson() turns these into JSON with Gson, which
 * skips the transient constants.
 */
package cn.org.bjca.wcert.ywq.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * @Description 推送参数bean
 */
public class PushBean implements Serializable {
    private String notifyType;
    private String businessType;
    private String content;
    private String pushReserveType = "message";//notice/message
    private boolean isNoticeTick;
    public final transient String NOTIFY_NOTICE = "notice";//通知类型消息
    public final transient String NOTIFY_MESSAGE = "message";//数据类型

    public boolean isNoticeTick() {
        return isNoticeTick;
    }

    public void setNoticeTick(boolean noticeTick) {
        isNoticeTick = noticeTick;
        // Setting the flag to true switches pushReserveType to "notice". Setting it to false
        // leaves the current value, so the type does not switch back to "message".
        if (noticeTick) {
            pushReserveType = NOTIFY_NOTICE;
        }
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public String getPushReserveType() {
        return pushReserveType;
    }

    public void setPushReserveType(String pushReserveType) {
        this.pushReserveType = pushReserveType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
