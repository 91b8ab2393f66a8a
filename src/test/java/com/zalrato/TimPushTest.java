/*
 * Calls the TimPush module's single call method with a method name and an options map, as JS does,
 * and checks what reaches Tencent IM's offline push config. The manufacturer set through
 * ShadowBuild decides whose token and which business id are used. options() gives every maker a
 * distinct id, so the chosen one can be read back. Each test first clears the push config, so any
 * config found afterwards was set by that test.
 */
package com.zalrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.org.bjca.wcert.ywq.AppRunner;
import cn.org.bjca.wcert.ywq.KilledProcess;

import com.huawei.android.launcher.LauncherProvider;
import com.huawei.hms.aaid.HmsInstanceId;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.HashMap;
import java.util.Map;

/** TimPush.call as JS calls it: the phone maker's push token goes to Tencent IM with that maker's business id. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KilledProcess.class)
public class TimPushTest {
    /**
     * Each key gets 1000 plus its index: hw_buz_id is 1000, mi_buz_id 1002, vivo_buz_id 1006 and
     * google_buz_id 1008.
     */
    private static final String[] KEYS = {"hw_buz_id", "hw_buz_id_abroad", "mi_buz_id", "mi_buz_id_abroad", "mz_buz_id",
            "mz_buz_id_abroad", "vivo_buz_id", "vivo_buz_id_abroad", "google_buz_id", "google_buz_id_abroad", "oppo_buz_id",
            "oppo_buz_id_abroad", "honor_buz_id", "honor_buz_id_abroad"};
    private AppRunner app;

    @Before
    public void start() {
        // Clears any config left by an earlier test before the runner starts.
        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(null, null);
        app = new AppRunner(System.out);
    }

    private static Map<String, Object> options() {
        Map<String, Object> options = new HashMap<>();
        for (int i = 0; i < KEYS.length; i++) {
            options.put(KEYS[i], 1000 + i);
        }
        // The launcher class the Huawei badge is stored for.
        options.put("hw_badget_class_name", "cn.org.bjca.wcert.ywq.MainActivity");
        // Each of these keys gets its own name plus -value, so no two values are alike.
        for (String key : new String[]{"mi_push_app_id", "mi_push_app_key", "mz_push_app_id", "mz_push_app_key",
                "oppo_push_app_key", "oppo_push_app_secret"}) {
            options.put(key, key + "-value");
        }
        return options;
    }

    private AppRunner.Answer call(String method, Map<String, Object> options) {
        return app.call("TimPush", "call", method, options);
    }

    @Test
    public void huaweiRegistersItsTokenAndSetsTheLauncherBadge() {
        ShadowBuild.setManufacturer("HUAWEI");
        // Registers the Huawei launcher provider under its settings authority, so updateBadge has
        // a provider to write to.
        LauncherProvider launcher = Robolectric.setupContentProvider(LauncherProvider.class, "com.huawei.android.launcher.settings");
        assertTrue(call("init", options()).settled);
        V2TIMOfflinePushConfig config = V2TIMManager.getOfflinePushManager().getOfflinePushConfig();
        // init registers Huawei's business id 1000 with the HMS token.
        assertEquals(1000, config.getBusinessId());
        assertEquals(HmsInstanceId.getInstance(app.app).getToken(), config.getToken());

        Map<String, Object> num = new HashMap<>();
        num.put("num", 7);
        assertTrue(call("updateBadge", num).settled);
        // The count 7 is stored for this package and the launcher class from options.
        assertEquals(Integer.valueOf(7), launcher.badge(app.app.getPackageName(), "cn.org.bjca.wcert.ywq.MainActivity"));
    }

    @Test
    public void xiaomiRegistersWithItsAppIdAndUnInitUnregisters() {
        ShadowBuild.setManufacturer("Xiaomi");
        call("init", options());
        V2TIMOfflinePushConfig config = V2TIMManager.getOfflinePushManager().getOfflinePushConfig();
        // Xiaomi registers mi_buz_id, 1002, with the MiPush reg id.
        assertEquals(1002, config.getBusinessId());
        assertEquals(MiPushClient.getRegId(app.app), config.getToken());

        assertTrue(call("unInit", new HashMap<>()).settled);
        // unInit clears both the MiPush reg id and the IM config.
        assertNull(MiPushClient.getRegId(app.app));
        assertNull(V2TIMManager.getOfflinePushManager().getOfflinePushConfig());
    }

    @Test
    public void otherMakersUseFcm() {
        ShadowBuild.setManufacturer("Google");
        call("init", options());
        // A maker without its own push gets google_buz_id, 1008.
        assertEquals(1008, V2TIMManager.getOfflinePushManager().getOfflinePushConfig().getBusinessId());
    }

    @Test
    public void initWithoutABusinessIdFailsAndRegistersNothing() {
        ShadowBuild.setManufacturer("Xiaomi");
        Map<String, Object> options = options();
        // Without vivo_buz_id, init fails even on a Xiaomi device, so every business id must be
        // present. The failure is thrown out of call, and no config is set.
        options.remove("vivo_buz_id");
        assertThrows(RuntimeException.class, () -> call("init", options));
        assertNull(V2TIMManager.getOfflinePushManager().getOfflinePushConfig());
    }
}
