/*
 * Two layers sit behind the SDK's server calls. send enqueues an OkHttp call, and deliver posts
 * the outcome to the main thread as an IHttpResult. fetch wraps that layer to parse a NetBean, and
 * it routes a body that is no JSON or has no status into the same failure path as a network or
 * HTTP error. post and get only build the request. Callbacks never run on OkHttp's threads, so
 * listeners may touch views directly.
 */
package cn.org.bjca.sdk.core.utils.network;

import android.os.Handler;
import android.os.Looper;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.LogModel;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.utils.JsonUtils;
import cn.org.bjca.sdk.core.utils.network.entity.HttpResult;
import cn.org.bjca.sdk.core.values.ConstantValue;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's requests to its server (OkHttp, asynchronous). Replies come back on the main thread
 * as a NetBean; a failed request (no reply, an HTTP error, a body that is no answer) comes back as
 * ErrorCode.ERROR_NET and goes to the error log.
 */
public class NetManage {
    /**
     * One client for every request, so all calls share its connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** POST of the parameters as a JSON object */
    public static void post(String url, Map<String, Object> params, INet callback) {
        // Gson serializes the whole map into the body, e.g. {"a":1} for a map holding a → 1.
        fetch(new Request.Builder().url(url).post(RequestBody.create(JSON, JsonUtils.toJson(params))).build(), callback);
    }

    /** GET with the parameters in the query */
    public static void get(String url, HashMap params, INet callback) {
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        // Keys and values pass through String.valueOf, so a null value is sent as the text null;
        // HashMap fixes no order for the parameters.
        for (Object key : params.keySet()) {
            builder.addQueryParameter(String.valueOf(key), String.valueOf(params.get(key)));
        }
        fetch(new Request.Builder().url(builder.build()).build(), callback);
    }

    private static void fetch(final Request request, final INet callback) {
        send(request, new IHttpResult() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                NetBean bean = null;
                try {
                    // A body that is not JSON throws JsonParseException and leaves bean null; an
                    // empty body makes Gson return null as well.
                    bean = new Gson().fromJson(httpResult.getContent(), NetBean.class);
                } catch (JsonParseException e) {
                    // answered below as a failure
                }
                // A reply without status counts as no answer; e.g. {"data":1} parses, but its
                // status is null, so it is handled like an HTTP error.
                if (bean == null || bean.getStatus() == null) {
                    // This calls the anonymous object's own onFailure, so a 2xx reply that can't
                    // be used is also logged with its code and body.
                    onFailure(httpResult);
                } else {
                    callback.callback(bean);
                }
            }

            @Override
            public void onFailure(HttpResult httpResult) {
                // Logs the URL, the HTTP code (-1 when no reply came) and the body or exception
                // text before answering.
                LogModel.getInstance().saveLog(ErrorCode.ERROR_NET,
                        request.urlString() + " " + httpResult.getCode() + " " + httpResult.getContent(), "网络请求失败");
                // The caller sees only ERROR_NET and a fixed tip; the details stay in the log.
                callback.callback(new NetBean(ErrorCode.ERROR_NET, ConstantValue.ERROR_NET_TIP));
            }
        });
    }

    /** Sends the request and hands the reply to result on the main thread. */
    static void send(Request request, final IHttpResult result) {
        // enqueue returns at once, and OkHttp runs the callbacks on its own worker threads.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Code -1 marks that no HTTP reply came; the exception's text becomes the content.
                deliver(result, new HttpResult(-1, e.toString()), false);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The whole body is read here on the worker thread; isSuccessful is true for codes
                // 200 to 299, which selects onSuccess.
                deliver(result, new HttpResult(response.code(), response.body().string()), response.isSuccessful());
            }
        });
    }

    private static void deliver(final IHttpResult result, final HttpResult httpResult, final boolean success) {
        // A new Handler on the main looper, so result runs on the UI thread whichever OkHttp
        // thread finished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    result.onSuccess(httpResult);
                } else {
                    result.onFailure(httpResult);
                }
            }
        });
    }
}
