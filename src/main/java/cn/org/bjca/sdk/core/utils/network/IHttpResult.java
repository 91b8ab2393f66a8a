/*
 * NetManage.deliver calls one of these methods from a Runnable posted to the main looper.
 */
package cn.org.bjca.sdk.core.utils.network;

import cn.org.bjca.sdk.core.utils.network.entity.HttpResult;

/**
 * HttpAsyncTask's answer, on the main thread: onSuccess for an HTTP 2xx reply, onFailure otherwise.
 */
public interface IHttpResult {
    void onSuccess(HttpResult httpResult);

    void onFailure(HttpResult httpResult);
}
