/*
 * The single callback through which NetManage.post hands back each server reply.
 */
package cn.org.bjca.sdk.core.inner.listener;

import cn.org.bjca.sdk.core.inner.bean.NetBean;

/**
 * 网络请求结果，在主线程回调；失败时 status 为 ErrorCode.ERROR_NET
 */
public interface INet {
    void callback(NetBean netBean);
}
