/*
 * The server reply as status, message and a raw JsonElement data that callers unpack by hand.
 * check() alone decides success, and the two-argument constructor leaves data null.
 */
package cn.org.bjca.sdk.core.inner.bean;

import cn.org.bjca.sdk.core.values.ConstantValue;

import com.google.gson.JsonElement;

/**
 * 服务端应答：status（"0" 成功）、message、data
 */
public class NetBean {
    private String status;
    private String message;
    private JsonElement data;

    public NetBean() {
    }

    public NetBean(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public boolean check() {
        // The constant is compared first, so a null status yields false instead of throwing.
        return ConstantValue.NET_RESULT_OK.equals(status);
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getData() {
        return data;
    }
}
