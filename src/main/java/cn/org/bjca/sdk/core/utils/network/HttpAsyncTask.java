/*
 * The constructor builds one OkHttp request and execute sends it through NetManage.send, so
 * IHttpResult receives the raw HttpResult without NetManage's NetBean parsing or error logging.
 */
package cn.org.bjca.sdk.core.utils.network;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * One request whose answer comes back to an IHttpResult on the main thread.
 */
public class HttpAsyncTask {
    /** The parameters go as a form in a POST; any other kind sends them in the query of a GET. */
    public static final int POST_FORM = 3;

    private final Request request;
    private final IHttpResult result;

    public HttpAsyncTask(int type, String url, Map<String, String> params, IHttpResult result) {
        this.result = result;
        // Each map entry becomes one form field; both branches iterate params, so it must not be
        // null.
        if (type == POST_FORM) {
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            request = new Request.Builder().url(url).post(form.build()).build();
        } else {
            // Parameters are appended to any query already in url, e.g. "…?a=1" plus {b=2} gives
            // "…?a=1&b=2".
            HttpUrl.Builder query = HttpUrl.parse(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                query.addQueryParameter(e.getKey(), e.getValue());
            }
            request = new Request.Builder().url(query.build()).build();
        }
    }

    /**
     * Returns at once; the answer arrives later on the main thread.
     */
    public void execute() {
        NetManage.send(request, result);
    }
}
