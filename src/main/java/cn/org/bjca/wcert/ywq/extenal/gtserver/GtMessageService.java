/*
 * Receives callbacks from the push SDK's intent service and hands the results to the application's
 * handler as Messages. A notification click records its task and message ids in static fields and
 * opens MainActivity. When a data payload then arrives with those same ids, it is marked as a
 * click and sent as GE_NOTICE_CLICK; otherwise only payloads of the NOTIFY_MESSAGE type go on, as
 * GT_MESSAGE. Client ids are forwarded as GT_CLIENT_ID. The static fields are shared by every
 * instance, so a click must be recorded before its matching payload is handled.
 */
package cn.org.bjca.wcert.ywq.extenal.gtserver;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.org.bjca.wcert.ywq.MainActivity;
import cn.org.bjca.wcert.ywq.MainApplication;
import cn.org.bjca.wcert.ywq.bean.PushBean;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GtMessageService extends GTIntentService {

    private static final String TAG = "GtMessageService";

    /**
     * Ids of the most recent notification click, overwritten by each click and never reset here,
     * so any later payload carrying the same pair also counts as a click.
     */
    private static String mTaskId = "";
    private static String mMessageId = "";

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        gtTransmitMessage.getAppid();
        String taskId = gtTransmitMessage.getTaskId();
        final String messageId = gtTransmitMessage.getMessageId();
        byte[] payload = gtTransmitMessage.getPayload();
        gtTransmitMessage.getPkgName();
        gtTransmitMessage.getClientId();
        Log.i(TAG, "onReceiveMessageData\n" +
                " taskId= " + taskId +
                "\n messageId = " + messageId );
        if (payload != null) {
            // Decoded with the platform default charset.
            String data = new String(payload);
            PushBean pushBean = null;
            // Malformed JSON is logged and leaves pushBean null, so the method returns below
            // without sending anything.
            try {
                Gson gson = new Gson();
                pushBean = gson.fromJson(data, PushBean.class);
            } catch (Exception e) {
                Log.e(TAG, "onReceiveMessageData()" + "     data=" + data);
            }
            Log.i(TAG, "onReceiveMessageData()" + "     data=" + data);
            if (pushBean == null) {
                return;
            }

            if (isMessageByNoticeClick(taskId,messageId)) {
                pushBean.setNoticeTick(true);
                sendMessage(MainApplication.getGtHanlder().GE_NOTICE_CLICK, pushBean);
            } else {
                // In this branch, payloads of any other notify type are dropped.
                String type = pushBean.getNotifyType();
                if (TextUtils.equals(type, pushBean.NOTIFY_MESSAGE)) {
                    sendMessage(MainApplication.getGtHanlder().GT_MESSAGE, pushBean);
                }
            }
        }
    }

    /**
     * Both ids must match; TextUtils.equals treats two nulls as equal.
     */
    private boolean isMessageByNoticeClick(String taskId,String messageId) {
         return  TextUtils.equals(mTaskId,taskId) && TextUtils.equals(messageId,mMessageId);
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        sendMessage(MainApplication.getGtHanlder().GT_CLIENT_ID, clientId);
        Log.w(TAG, "channelId = " + clientId);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.w(TAG, "onReceiveOnlineState(),online= " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.w(TAG, "onNotificationMessageArrived content = " + gtNotificationMessage.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.e(TAG, "onNotificationMessageClicked\n" +
                " paylod=  " + gtNotificationMessage.getContent() +
                "\n taskId = " + gtNotificationMessage.getTaskId() +
                "\n messageId = " + gtNotificationMessage.getMessageId());
        mTaskId = gtNotificationMessage.getTaskId();
        mMessageId = gtNotificationMessage.getMessageId();
        openApplication(context);
    }

    private void sendMessage(int type, Object obj) {
        // The Message comes from the handler's pool but is delivered through
        // MainApplication.sendMessage; what and obj must follow the codes GtHandler switches on.
        Message message = MainApplication.getGtHanlder().obtainMessage();
        message.what = type;
        message.obj = obj;
        MainApplication.sendMessage(message);
    }

    private void openApplication(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is required when starting from a service context. CLEAR_TOP together with
        // SINGLE_TOP reuses a running MainActivity, delivering the intent through onNewIntent
        // instead of creating a second instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

}
