package cn.org.bjca.sdk.core.v3.inner;

import android.app.Activity;

import cn.org.bjca.sdk.core.kit.YWXListener;

import java.util.List;

/**
 * Calls that only the app itself makes.
 */
public interface InnerInterface {
    /**
     * 为第三方（firmClientId）签署其创建的签名任务
     *
     * @param clientId     本应用的 clientId
     * @param firmClientId 创建签名任务的业务系统
     * @param uniqueIds    签名任务
     */
    void signWithFirmId(Activity activity, String clientId, String firmClientId, List<String> uniqueIds, YWXListener listener);
}
