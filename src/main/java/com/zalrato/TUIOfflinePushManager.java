package com.zalrato;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;

/**
 * 向腾讯IM注册本机厂商的离线推送（证书ID取自 PrivateConstants，按手机品牌选择）
 */
public class TUIOfflinePushManager {

    private static final String TAG = "TUIOfflinePushManager";
    private static final TUIOfflinePushManager INSTANCE = new TUIOfflinePushManager();

    public static TUIOfflinePushManager getInstance() {
        return INSTANCE;
    }

    /** 本机品牌对应的证书ID */
    static long getBusinessId() {
        String brand = Build.MANUFACTURER.toLowerCase();
        if (brand.contains("huawei")) return PrivateConstants.huaweiPushBussinessId;
        if (brand.contains("honor")) return PrivateConstants.honorPushBussinessId;
        if (brand.contains("xiaomi") || brand.contains("redmi")) return PrivateConstants.xiaomiPushBussinessId;
        if (brand.contains("meizu")) return PrivateConstants.meizuPushBussinessId;
        if (brand.contains("vivo")) return PrivateConstants.vivoPushBussinessId;
        if (brand.contains("oppo") || brand.contains("realme") || brand.contains("oneplus")) return PrivateConstants.oppoPushBussinessId;
        return PrivateConstants.fcmPushBussinessId;
    }

    /**
     * 以本机推送token注册；本构建不带厂商推送客户端，token 用个推 clientId。
     */
    public void registerPush(Context context) {
        String token = PushManager.getInstance().getClientid(context);
        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(
                new V2TIMOfflinePushConfig(getBusinessId(), token), new LogCallback("registerPush"));
    }

    public void unRegisterPush() {
        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(null, new LogCallback("unRegisterPush"));
    }

    /** 华为桌面角标 */
    public void updateBadge(Context context, int num) {
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", PrivateConstants.huaweiBadgeClassName);
        extra.putInt("badgenumber", num);
        try {
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            Log.w(TAG, "updateBadge: " + e);
        }
    }

    private static class LogCallback implements V2TIMCallback {
        private final String mAction;

        LogCallback(String action) {
            mAction = action;
        }

        @Override
        public void onSuccess() {
            Log.i(TAG, mAction + " success");
        }

        @Override
        public void onError(int code, String desc) {
            Log.e(TAG, mAction + " failed " + code + " " + desc);
        }
    }
}
