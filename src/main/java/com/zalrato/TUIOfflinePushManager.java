/*
 * Registers this device for offline push with Tencent IM. registerPush picks a vendor from the
 * manufacturer and gets a token from that vendor's SDK, either directly or in a callback; setToken
 * then passes the token and the vendor's business ID to the IM. registerPush also stores the
 * Context, which unRegisterPush needs before it can release the vendor token. updateBadge sets the
 * launcher badge count, but only on Huawei and Honor. IM results and vendor failures are only
 * logged and never returned to the caller.
 */
package com.zalrato;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.aaid.HmsInstanceId;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 向腾讯IM注册本机厂商的离线推送：按手机品牌启动该厂商的推送客户端，取得 token 后连同
 * PrivateConstants 里该厂商的证书ID交给腾讯IM；其他品牌用 FCM
 */
public class TUIOfflinePushManager {

    private static final String TAG = "TUIOfflinePushManager";
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final TUIOfflinePushManager INSTANCE = new TUIOfflinePushManager();
    /**
     * Set by registerPush and read by unRegisterPush; null until the first registration, and held
     * by the singleton for the life of the process.
     */
    private Context mContext;

    public static TUIOfflinePushManager getInstance() {
        return INSTANCE;
    }

    /** 本机品牌：huawei、honor、xiaomi、meizu、vivo、oppo，其他为 fcm */
    static String getBrand() {
        // Substring tests on the lowercased manufacturer, where the first match wins: "HUAWEI"
        // returns huawei at the first test, "realme" and "OnePlus" map to oppo, and an unlisted
        // maker such as "Google" falls through to fcm. Register and unregister both switch on this
        // value, so on one device they always pick the same vendor.
        String brand = Build.MANUFACTURER.toLowerCase();
        if (brand.contains("huawei")) return "huawei";
        if (brand.contains("honor")) return "honor";
        if (brand.contains("xiaomi") || brand.contains("redmi")) return "xiaomi";
        if (brand.contains("meizu")) return "meizu";
        if (brand.contains("vivo")) return "vivo";
        if (brand.contains("oppo") || brand.contains("realme") || brand.contains("oneplus")) return "oppo";
        return "fcm";
    }

    public void registerPush(Context context) {
        mContext = context;
        switch (getBrand()) {
            case "huawei":
                // The token is read as a return value, not from a callback; an empty one is logged
                // and skipped in setToken.
                setToken(PrivateConstants.huaweiPushBussinessId, HmsInstanceId.getInstance(context).getToken());
                break;
            case "honor":
                // Init must come before getPushToken; the token arrives asynchronously, so IM
                // registration happens later, inside onSuccess.
                HonorPushClient.getInstance().init(context, true);
                HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                    @Override
                    public void onSuccess(String token) {
                        setToken(PrivateConstants.honorPushBussinessId, token);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        Log.e(TAG, "honor getPushToken failed " + errorCode + " " + errorString);
                    }
                });
                break;
            case "xiaomi":
                MiPushClient.registerPush(context, PrivateConstants.xiaomiPushAppId, PrivateConstants.xiaomiPushAppKey);
                // The regId is read right after registerPush, so the IM is configured only if the
                // SDK already returns a non-empty ID at this point.
                setToken(PrivateConstants.xiaomiPushBussinessId, MiPushClient.getRegId(context));
                break;
            case "meizu":
                com.meizu.cloud.pushsdk.PushManager.register(context, PrivateConstants.meizuPushAppId, PrivateConstants.meizuPushAppKey);
                setToken(PrivateConstants.meizuPushBussinessId, com.meizu.cloud.pushsdk.PushManager.getPushId(context));
                break;
            case "vivo":
                PushClient.getInstance(context).initialize();
                PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // Only state 0 is treated as success; any other state is logged, and no
                        // token is sent.
                        if (state == 0) {
                            setToken(PrivateConstants.vivoPushBussinessId, PushClient.getInstance(context).getRegId());
                        } else {
                            Log.e(TAG, "vivo turnOnPush failed " + state);
                        }
                    }
                });
                break;
            case "oppo":
                HeytapPushManager.init(context, false);
                HeytapPushManager.register(context, PrivateConstants.oppoPushAppKey, PrivateConstants.oppoPushAppSecret,
                        new ICallBackResultService() {
                            @Override
                            public void onRegister(int code, String registerId) {
                                // Code 0 means the registerId is usable; any other code is only
                                // logged.
                                if (code == 0) {
                                    setToken(PrivateConstants.oppoPushBussinessId, registerId);
                                } else {
                                    Log.e(TAG, "oppo register failed " + code);
                                }
                            }

                            @Override
                            public void onUnRegister(int code) {
                                Log.i(TAG, "oppo unRegister " + code);
                            }
                        });
                break;
            default:
                // Firebase is initialised before the instance ID is asked for a token; a null
                // token is handled by setToken.
                FirebaseApp.initializeApp(context);
                setToken(PrivateConstants.fcmPushBussinessId, FirebaseInstanceId.getInstance().getToken());
                break;
        }
    }

    /** 把厂商 token 与证书ID交给腾讯IM；没有 token 时不注册 */
    private void setToken(long businessId, String token) {
        // A null or empty token never reaches the IM; the log names the brand so the failing
        // vendor can be seen.
        if (TextUtils.isEmpty(token)) {
            Log.e(TAG, "registerPush: no token from " + getBrand());
            return;
        }
        // The outcome is reported asynchronously through LogCallback, so the caller cannot tell
        // whether registration succeeded.
        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(
                new V2TIMOfflinePushConfig(businessId, token), new LogCallback("registerPush"));
    }

    public void unRegisterPush() {
        // With no stored Context, because registerPush was never called, the vendor side is
        // skipped, but the IM config is still cleared below.
        if (mContext != null) {
            switch (getBrand()) {
                case "huawei":
                    HmsInstanceId.getInstance(mContext).deleteToken();
                    break;
                case "honor":
                    // Deletion is asynchronous, and success is ignored.
                    HonorPushClient.getInstance().deletePushToken(new HonorPushCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                        }

                        @Override
                        public void onFailure(int errorCode, String errorString) {
                            Log.e(TAG, "honor deletePushToken failed " + errorCode + " " + errorString);
                        }
                    });
                    break;
                case "xiaomi":
                    MiPushClient.unregisterPush(mContext);
                    break;
                case "meizu":
                    com.meizu.cloud.pushsdk.PushManager.unRegister(mContext, PrivateConstants.meizuPushAppId, PrivateConstants.meizuPushAppKey);
                    break;
                case "vivo":
                    PushClient.getInstance(mContext).turnOffPush(new IPushActionListener() {
                        @Override
                        public void onStateChanged(int state) {
                            Log.i(TAG, "vivo turnOffPush " + state);
                        }
                    });
                    break;
                case "oppo":
                    HeytapPushManager.unRegister();
                    break;
                default:
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    break;
            }
        }
        // Runs whatever the brand and whether or not a Context is stored: a null config goes to
        // the IM, and the result is only logged.
        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(null, new LogCallback("unRegisterPush"));
    }

    /** 桌面角标：华为、荣耀通过其桌面的角标 provider 设置，其他品牌不支持 */
    public void updateBadge(Context context, int num) {
        String brand = getBrand();
        // Every other brand returns after logging the raw manufacturer, so calling this elsewhere
        // does nothing.
        if (!"huawei".equals(brand) && !"honor".equals(brand)) {
            Log.i(TAG, "updateBadge: not supported on " + Build.MANUFACTURER);
            return;
        }
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", PrivateConstants.huaweiBadgeClassName);
        extra.putInt("badgenumber", num);
        // The provider authority depends on the brand, while the bundle is the same for both:
        // package, launcher class and count.
        String authority = "honor".equals(brand) ? "com.hihonor.android.launcher.settings" : "com.huawei.android.launcher.settings";
        // Any exception from the provider call is logged as a warning and swallowed, so a missing
        // or refusing provider never reaches the caller.
        try {
            context.getContentResolver().call(Uri.parse("content://" + authority + "/badge/"), "change_badge", null, extra);
        } catch (Exception e) {
            Log.w(TAG, "updateBadge: " + e);
        }
    }

    /**
     * Logs an IM result under a fixed action label, for example "registerPush success" or
     * "unRegisterPush failed <code> <desc>".
     */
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
