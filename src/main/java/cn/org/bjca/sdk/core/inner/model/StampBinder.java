/*
 * Sends a personal stamp image to the server and reports the outcome through a shared instance.
 * setPersonalStamp first checks a static throttle flag that blocks repeat calls for two seconds.
 * It then posts the stamp with the user's ids to the stamp-bind URL from ApiUrls through
 * NetManage. A response that passes check() stores the stamp in StampStore and gives the listener
 * a success result carrying the picture; any other response passes the server status and message
 * through. The listener set with setListener hears these results and any cancellation.
 */
package cn.org.bjca.sdk.core.inner.model;

import android.app.Activity;

import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.network.NetManage;
import cn.org.bjca.sdk.core.v3.manage.StampStore;
import cn.org.bjca.sdk.core.v3.util.OpenIdGenerator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 文 件 名: StampBinder
 * 描    述: 印章绑定模块
 */

public final class StampBinder {
    private static StampBinder instance;
    /**
     * Static, so the two-second block covers every caller; startThrottle sets it and its timer
     * task clears it.
     */
    private static boolean throttled;// 内部按钮防连点

    /**
     * The task runs once after 2000 ms, clears the flag and cancels its own timer, so the 1 ms
     * repeat period never takes effect.
     */
    private void startThrottle() {//防止用户暴力连点，而造成异常
        throttled = true;
        final Timer timer = new Timer();
        // 2000ms后解除防连点，并取消定时器
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                throttled = false;
                timer.cancel();
            }
        }, 2000, 1);
    }

    private YWXListener listener;

    private StampBinder() {
    }

    public static StampBinder getInstance() {
        if (instance == null) {
            synchronized (StampBinder.class) {
                instance = new StampBinder();
            }
        }
        return instance;
    }

    public StampBinder bindActivity(Activity activity) {
        // 弱引用创建后未被保存
        new WeakReference<>(activity);
        return instance;
    }

    public void notifyCancelled() {
        if (listener != null) {
            ResultBean resultBean = new ResultBean(ErrorCode.CANCEL, "用户取消操作");
            listener.callback(resultBean.toJson());
        }
    }

    public final void setPersonalStamp(final String stamp, String clientId, final String userId, final INet netCallback) {
        // A call inside the two-second window returns without notifying either the listener or
        // netCallback.
        if (throttled) return;
        startThrottle();
        Map<String, Object> pMap = new HashMap<>();
        List<String> clientList = new ArrayList<>();
        clientList.add(clientId);
        pMap.put("clientList", clientList);
        pMap.put("userId", userId);
        pMap.put("openId", OpenIdGenerator.generate(userId));
        pMap.put("stampBase64", stamp);
        String url = ApiUrls.getInstance().getStampBindUrl();
        NetManage.post(url, pMap, new INet() {
            @Override
            public void callback(NetBean netBean) {
                // Only a response that passes check() stores the stamp locally and answers success, while
                // netCallback gets every response.
                ResultBean bean = new ResultBean(netBean.getStatus(), netBean.getMessage());
                if (netBean.check()) {
                    StampStore.getInstance().saveStamp(stamp);
                    bean = new ResultBean(ErrorCode.SUCCESS, "设置个人签章成功");
                    bean.setStampPic(stamp);
                }
                if (listener != null) {
                    listener.callback(bean.toJson());
                }
                // netCallback is called unconditionally after the listener, so it must not be
                // null.
                netCallback.callback(netBean);
            }
        });
    }

    public final StampBinder setListener(YWXListener listener) {
        this.listener = listener;
        return instance;
    }

}
