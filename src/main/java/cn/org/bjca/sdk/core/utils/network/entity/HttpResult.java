/*
 * Immutable code-and-body pair built by NetManage.send from an OkHttp response or failure, then
 * handed to IHttpResult on the main thread.
 */
package cn.org.bjca.sdk.core.utils.network.entity;

/**
 * An HTTP reply: its code (-1 when no reply came) and its body, or the failure's text.
 */
public class HttpResult {
    private final int code;
    private final String content;

    public HttpResult(int code, String content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }
}
