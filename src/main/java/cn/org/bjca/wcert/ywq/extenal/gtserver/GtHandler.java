/*
 * Turns push messages into events through the application's Android module. The push service posts
 * a Message whose what is one of the int codes below and whose obj is a PushBean or a client id
 * string. Plain data pushes are forwarded at once, notification clicks are forwarded after a
 * one-second delay, and client ids are only logged. Both forwarding paths end in sendReactEvent,
 * which emits PUSH_EVENT carrying the bean's JSON.
 */
package cn.org.bjca.wcert.ywq.extenal.gtserver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.org.bjca.wcert.ywq.MainApplication;
import cn.org.bjca.wcert.ywq.bean.PushBean;

import java.util.ArrayList;

public class GtHandler extends Handler {

    private String TAG = getClass().getSimpleName();
    private Context mContext;
    /**
     * The only event name emitted, so listeners must read the JSON body (for example the
     * notice-tick flag set on clicks) to tell plain pushes from clicked ones.
     */
    public static final String PUSH_EVENT = "pushEvent";
    public final int GT_CLIENT_ID = 100;//个推clientId
    public final int GT_MESSAGE = 101;//个推消息
    public final int GE_NOTICE = 102;//个推通知
    public final int GE_NOTICE_CLICK = 103;//个推通知点击

    private ArrayList<String> pushEnventNameList;

    public GtHandler(Context context) {
        pushEnventNameList = new ArrayList<>();
        pushEnventNameList.add("orderSign");//印章订单签署
        pushEnventNameList.add("selfSignOrder");//自助签订单签署
        pushEnventNameList.add("frowardOrder");//转发订单签署
        pushEnventNameList.add("friendApply");//好友申请
        mContext = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes with no case here, including GE_NOTICE, are ignored, and a GT_MESSAGE whose obj is
        // not a PushBean is dropped.
        switch (msg.what) {
            case GT_CLIENT_ID:
                Log.w("getGeTui", "clientId= " + msg.obj);
                break;
            case GT_MESSAGE:
                if (msg.obj instanceof PushBean) {
                    PushBean pushBean = (PushBean) msg.obj;
                    sendReactEvent(pushBean);
                }
                break;
            case GE_NOTICE_CLICK:
                clickNotice(msg.obj);
                break;
        }
    }

    private void sendReactEvent(PushBean pushBean) {
        // If the module is not available yet, the push is dropped rather than queued.
        if (MainApplication.getContext().getAndroidModule() != null) {
            Log.w("sendReactEvent", "sendReactEvent()");
            MainApplication.getContext().getAndroidModule().sendEvent(PUSH_EVENT, pushBean.toJson());
        }
    }

    /**
     * 点击通知栏消息
     */
    private void clickNotice(Object object) {
        if (object instanceof PushBean) {
            final PushBean bean = (PushBean) object;
            // Clicked pushes arrive just after the service has started MainActivity, so the event
            // is held back one second on this handler's queue instead of being sent at once.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendReactEvent(bean);
                }
            }, 1000);
        }
    }

}
