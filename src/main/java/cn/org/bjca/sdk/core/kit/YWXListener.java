/*
 * Every SDK operation that answers asynchronously reports through this one callback.
 */
package cn.org.bjca.sdk.core.kit;

/**
 * 结果回调：json 为 ResultBean.toJson()
 */
public interface YWXListener {
    void callback(String json);
}
