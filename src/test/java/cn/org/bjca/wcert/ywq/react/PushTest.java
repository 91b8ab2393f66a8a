/*
 * Checks the Getui push path after innerModule's initGetui. PushManager.deliver and
 * clickNotification hand payloads to the app, which turns them into pushEvent events that
 * AppRunner records in app.events. A payload is sent right away only for notifyType message. After
 * a clicked notification with the same task and message ids, it is sent as a delayed notice. Other
 * types and non-JSON text send nothing. The last test checks that MainActivity's pause and resume
 * flip Tencent IM's foreground flag.
 */
package cn.org.bjca.wcert.ywq.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.org.bjca.wcert.ywq.AppRunner;
import cn.org.bjca.wcert.ywq.KilledProcess;
import cn.org.bjca.wcert.ywq.MainActivity;

import com.igexin.sdk.PushManager;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

/** Getui pushes through GtMessageService and GtHandler to the JS event pushEvent; Tencent IM's foreground state. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KilledProcess.class)
public class PushTest {
    private AppRunner app;

    @Before
    public void start() {
        app = new AppRunner(System.out);
    }

    private void deliver(String taskId, String messageId, String payload) {
        // The payload goes as UTF-8 bytes together with its task and message ids.
        PushManager.getInstance().deliver(app.app, taskId, messageId, payload.getBytes(StandardCharsets.UTF_8));
    }

    private boolean logged(String tag, String message) {
        // True when any log line under the tag has exactly this message.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void pushIdIsTheClientIdTheMessageServiceGot() {
        app.call("innerModule", "initGetui");
        Object pushId = app.call("innerModule", "getPushId").value;
        assertNotNull(pushId);
        // The id getPushId returns is the one GtMessageService logged as its channel id.
        assertTrue(logged("GtMessageService", "channelId = " + pushId));
    }

    @Test
    public void pushMessageReachesJs() {
        app.call("innerModule", "initGetui");
        deliver("t1", "m1", "{\"notifyType\":\"message\",\"businessType\":\"orderSign\",\"content\":\"c\"}");
        // settle lets queued work run before events are counted, and exactly one event is
        // expected.
        app.settle();
        assertEquals(1, app.events.size());
        assertTrue(app.events.get(0), app.events.get(0).contains("pushEvent") && app.events.get(0).contains("orderSign"));
    }

    @Test
    public void otherNotifyTypesAndUnparseablePayloadsSendNothing() {
        app.call("innerModule", "initGetui");
        deliver("t1", "m1", "{\"notifyType\":\"notice\",\"businessType\":\"orderSign\"}");
        deliver("t1", "m2", "not json");
        // The condition is never true, so this waits the full 1.5 s and a late event would still
        // show up.
        app.waitFor(() -> false, 1500);
        assertTrue(app.events.toString(), app.events.isEmpty());
    }

    @Test
    public void clickedNotificationOpensTheAppAndItsMessageComesAsNoticeAfterTheDelay() {
        app.call("innerModule", "initGetui");
        PushManager.getInstance().clickNotification(app.app, "t9", "m9", "order");
        Intent opened = shadowOf(app.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Masking checks that new-task, clear-top and single-top are all set, whatever other flags
        // there are.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                opened.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));

        deliver("t9", "m9", "{\"notifyType\":\"notice\",\"businessType\":\"frowardOrder\",\"content\":\"c\"}");
        // The clicked t9/m9 arrives as a notice but is not sent at once: nothing after settle,
        // then within 2 s, with pushReserveType notice and isNoticeTick true added.
        app.settle();
        assertTrue(app.events.isEmpty());
        assertTrue(app.waitFor(() -> !app.events.isEmpty(), 2000));
        assertEquals("RCTDeviceEventEmitter.emit pushEvent {\"notifyType\":\"notice\",\"businessType\":\"frowardOrder\","
                + "\"content\":\"c\",\"pushReserveType\":\"notice\",\"isNoticeTick\":true}", app.events.get(0));
    }

    @Test
    public void mainActivityTellsTencentImWhenItGoesToTheBackgroundAndBack() {
        // Foreground at start. Pause turns it off and logs under =====>, and resume turns it on
        // again.
        assertTrue(V2TIMManager.getOfflinePushManager().isForeground());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause();
        assertFalse(V2TIMManager.getOfflinePushManager().isForeground());
        assertTrue(logged("=====>", "应用状态变为后台，开始接收推送消息"));
        main.resume();
        assertTrue(V2TIMManager.getOfflinePushManager().isForeground());
    }
}
