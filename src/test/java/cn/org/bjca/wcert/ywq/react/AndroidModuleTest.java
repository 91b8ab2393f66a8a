/*
 * Calls innerModule's everyday methods the way JavaScript would, and checks each promise value,
 * the dialogs raised, the intents started and the values stored. Unlike the image tests, json()
 * here does not wait, so every call checked through it must have settled by the time call returns.
 * Where a user step is needed, the test drives it afterwards with device() or tap() and reads the
 * same Answer again. Robolectric's ShadowDialog and shadowOf expose the dialogs and the permission
 * requests.
 */
package cn.org.bjca.wcert.ywq.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import cn.org.bjca.wcert.ywq.AppRunner;
import cn.org.bjca.wcert.ywq.KilledProcess;
import cn.org.bjca.wcert.ywq.MainActivity;
import cn.org.bjca.wcert.ywq.TestQrActivity;
import cn.org.bjca.wcert.ywq.model.DataStorageModel;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** innerModule's everyday jobs, called as JS calls them on the module MainApplication's React context holds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KilledProcess.class)
public class AndroidModuleTest {
    private AppRunner app;

    @Before
    public void start() {
        app = new AppRunner(System.out);
    }

    /**
     * Asserts settled at once instead of waiting. The value is parsed into a Map, with numbers as
     * Double.
     */
    private Map<?, ?> json(AppRunner.Answer answer) {
        assertTrue("settled", answer.settled);
        return new Gson().fromJson((String) answer.value, Map.class);
    }

    private AppRunner.Answer call(String method, Object... args) {
        return app.call("innerModule", method, args);
    }

    @Test
    public void deviceIdIsStable() {
        Object first = call("getDeviceId").value;
        // 32 lowercase hex characters, and the same value on a second call.
        assertTrue(String.valueOf(first).matches("[0-9a-f]{32}"));
        assertEquals(first, call("getDeviceId").value);
    }

    @Test
    public void initNativeInfoCarriesVersionDeviceIdAndFingerprintFlags() {
        Map<?, ?> info = json(call("initNativeInfo"));
        assertEquals("6.5.4", info.get("versionName"));
        // Gson reads JSON numbers as Double, hence 240411319.0 for the integer versionCode.
        assertEquals(240411319.0, info.get("versionCode"));
        assertEquals(call("getDeviceId").value, info.get("deviceId"));
        // The default test device reports no fingerprint hardware and no enrolled prints.
        assertEquals(false, info.get("hardwareDetected"));
        assertEquals(false, info.get("hasEnrolledFingerprints"));
    }

    @Test
    public void fingerprintWithoutHardwareFailsWithoutDialog() {
        assertEquals(false, json(call("checkSupportFingerprint")).get("hardwareDetected"));
        // Without hardware, authFingerprint resolves at once with status -1, and no dialog is
        // shown.
        Map<?, ?> auth = json(call("authFingerprint"));
        assertEquals("-1", auth.get("status"));
        assertEquals("当前不支持指纹识别", auth.get("message"));
        assertEquals("failure", auth.get("eventFingerprint"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void fingerprintDialogSucceedsOrCancels() {
        // Enrolling a print through device() is what opens the dialog path.
        app.device("fingerprint", "enrolled");
        assertEquals(true, json(call("hasEnrolledFingerprints")).get("hasEnrolledFingerprints"));
        AppRunner.Answer auth = call("authFingerprint");
        // The promise stays open while the dialog waits for a finger.
        assertFalse(auth.settled);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A matching print resolves with success and dismisses the dialog.
        app.device("fingerprint", "match");
        assertEquals("{\"status\":\"0\",\"message\":\"指纹验证成功\",\"eventFingerprint\":\"success\"}", auth.value);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        auth = call("authFingerprint");
        app.tap("取消");
        // Cancelling resolves with only the eventFingerprint key.
        assertEquals("{\"eventFingerprint\":\"cancel\"}", auth.value);
    }

    @Test
    public void fingerprintOffersPinAfterAFailureAndGivesUpOnTheThird() {
        app.device("fingerprint", "enrolled");
        AppRunner.Answer auth = call("authFingerprint");
        app.device("fingerprint", "mismatch");
        // After one mismatch the PIN button resolves as signByPin.
        app.tap("使用密码");
        assertEquals("{\"eventFingerprint\":\"signByPin\"}", auth.value);

        auth = call("authFingerprint");
        app.device("fingerprint", "mismatch");
        app.device("fingerprint", "mismatch");
        // Two mismatches keep the promise open. The third one resolves the failure result.
        assertFalse(auth.settled);
        app.device("fingerprint", "mismatch");
        assertEquals("{\"status\":\"-1\",\"message\":\"failure\",\"eventFingerprint\":\"failure\"}", auth.value);
    }

    @Test
    public void permissionsResolveYesOrTheCodesMessage() {
        shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA);
        // A granted permission resolves YES synchronously, with no request shown.
        assertEquals("YES", call("cameraPermissions").value);
        shadowOf(app.app).denyPermissions(Manifest.permission.CAMERA);
        AppRunner.Answer camera = call("cameraPermissions");
        // When the permission is denied, the module asks again and the promise waits for the
        // answer to the system dialog.
        assertFalse(camera.settled);
        app.tap("Deny");
        // Denying gives the message as a plain string, not JSON.
        assertEquals("未开启相机和相册权限", camera.value);

        AppRunner.Answer storage = call("storagePermissions");
        // The first permission storagePermissions requests from the top activity is
        // WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(app.top()).getLastRequestedPermission().requestedPermissions[0]);
        app.tap("Allow");
        assertEquals("YES", storage.value);
    }

    @Test
    public void notificationDialogOpensTheAppsNotificationSettings() {
        call("checkNotifyPermission");
        // With notifications on, checkNotifyPermission shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        app.device("notifications", "off");
        call("checkNotifyPermission");
        // The dialog's button opens the app notification settings for this package.
        app.tap("立即设置");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, app.opened.get(0).getAction());
        assertEquals("cn.org.bjca.wcert.ywq", app.opened.get(0).getStringExtra(Settings.EXTRA_APP_PACKAGE));
        call("openSetting");
        // openSetting's intent is the second one started in this test, after the notification
        // settings.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, app.opened.get(1).getAction());
    }

    @Test
    public void loadingDialogShowsAndGoes() {
        call("showNetLoading");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        assertEquals("请稍候...", shadowOf((ProgressDialog) dialog).getMessage());
        call("stopNetLoading");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void promiseSentWithoutAnActivityIsStillResolved() {
        AppRunner.Answer photos = call("getQrCodeFromPhotos");
        assertFalse(photos.settled);
        // Destroying the top activity leaves the module with none. sendPromise under the key
        // photos must still resolve the waiting getQrCodeFromPhotos promise.
        app.react.onActivityDestroyed(app.top());
        ((AndroidModule) app.module("innerModule")).sendPromise("photos", "{\"qrText\":\"x\"}");
        assertEquals("{\"qrText\":\"x\"}", photos.value);
    }

    /**
     * Runs under a zh locale. en is stored under language and recreates the activity in English,
     * while fr ends with zh stored.
     */
    @Test
    @Config(qualifiers = "zh")
    public void setLanguageSavesAndRecreatesInEnglish() {
        Activity before = app.top();
        assertEquals("zh", before.getResources().getConfiguration().getLocales().get(0).getLanguage());
        call("setLanguage", "en");
        assertEquals("en", DataStorageModel.getInstance().get("language", ""));
        assertNotSame(before, app.top());
        assertEquals("en", app.top().getResources().getConfiguration().getLocales().get(0).getLanguage());
        call("setLanguage", "fr");
        assertEquals("zh", DataStorageModel.getInstance().get("language", ""));
    }

    @Test
    public void restartStartsTheActivityBeforeTheProcessDies() {
        call("restartApplication");
        // killed is set, and a new MainActivity instance is on top, distinct from the first
        // activity started.
        assertTrue(app.killed);
        assertTrue(app.top() instanceof MainActivity);
        assertNotSame(app.activities().get(0), app.top());
    }

    @Test
    public void merge311StoresValuesAndResolves() {
        // Both calls resolve success and write their values into the ywqData preferences under the
        // keys checked below.
        assertEquals("success", call("merge311Cert", "app1", "mssp1", "138", "user1", "client1").value);
        assertEquals("success", call("merge311StampPic", "pic").value);
        SharedPreferences sp = app.app.getSharedPreferences("ywqData", Context.MODE_PRIVATE);
        assertEquals("app1", sp.getString("appId", null));
        assertEquals("mssp1", sp.getString("msspId", null));
        assertEquals("138", sp.getString("phoneNum", null));
        assertEquals("user1", sp.getString("userId", null));
        assertEquals("client1", sp.getString("clientId", null));
        assertEquals("pic", sp.getString("stampPic", null));
    }

    @Test
    public void pagesOpenByNameWithTheirTitle() {
        call("startQrDecodeAndroidDemo");
        assertTrue(app.top() instanceof TestQrActivity);
        // startNativePage looks an activity up by simple class name and sets its title.
        call("startNativePage", "TestQrActivity", "QR test");
        // The main activity plus two screens. An unknown name opens nothing more.
        assertEquals(3, app.activities().size());
        assertEquals("QR test", app.top().getTitle().toString());
        call("startNativePage", "NoSuchActivity", "x");
        assertEquals(3, app.activities().size());
    }

    @Test
    public void systemTypeAndChannelIdAreReachable() {
        assertEquals("{\"system\":\"0\"}", AppRunner.text(call("getSystemType").value));
        call("initGetui");
        // After initGetui, the channel id equals Getui's client id, and the next line rules out
        // that both are null.
        assertEquals(PushManager.getInstance().getClientid(app.app), call("getChannelId").value);
        assertNotNull(call("getChannelId").value);
    }
}
