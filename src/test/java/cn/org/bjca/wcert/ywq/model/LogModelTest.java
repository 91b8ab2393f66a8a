/*
 * Checks the crash log round trip. An uncaught exception on an app thread leaves a log file in
 * crash/yiwangqian on external storage. Creating an AppRunner starts the app, which posts the
 * files to the check server chosen by the AsyncStorage url and deletes them, or keeps every file
 * when the server refuses. KilledProcess is installed, so a killProcess of the app's own pid
 * throws Killed.
 */
package cn.org.bjca.wcert.ywq.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cn.org.bjca.wcert.ywq.AppRunner;
import cn.org.bjca.wcert.ywq.KilledProcess;
import cn.org.bjca.wcert.ywq.extend.EnvUrl;

import com.facebook.react.modules.storage.ReactDatabaseSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Map;

/** A crash is written by CrashHandler and posted to the check server at the next MainActivity start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KilledProcess.class)
public class LogModelTest {
    /**
     * The file counts below assume this directory holds only what the test itself put there.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "crash/yiwangqian");

    /** A phone's shared storage, where the logs go. */
    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The AsyncStorage key "url" as JS stores it (a JSON string). */
    private static void setUrl(String url) {
        // INSERT OR REPLACE overwrites an earlier value of the key, so each test sets its own
        // address.
        ReactDatabaseSupplier.getInstance(RuntimeEnvironment.getApplication()).get().execSQL(
                "INSERT OR REPLACE INTO catalystLocalStorage (key, value) VALUES (?, ?)", new Object[]{"url", "\"" + url + "\""});
    }

    /** An exception nobody catches, on a thread of the app. */
    private static String crash() throws InterruptedException {
        // The nanoTime suffix makes the message unique, so logOf finds this crash among logs from
        // other runs.
        String message = "crash " + System.nanoTime();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        // join returns only after the uncaught-exception handler has run on the dying thread, so
        // the log file already exists here.
        thread.join();
        return message;
    }

    private static Map<String, String> logOf(AppRunner app, String message) {
        for (Map<String, String> log : app.check.logs()) {
            // Returns the first log whose errorMsg contains the message, or null when none does.
            if (log.get("errorMsg").contains(message)) {
                return log;
            }
        }
        return null;
    }

    @Test
    public void crashBeforeAStartIsOnTheCheckServerAfterIt() throws Exception {
        setUrl(EnvUrl.TEST_DOMAIN);
        String message = crash();
        assertEquals(1, dir.list().length);
        AppRunner app = new AppRunner(System.out);
        // An empty directory means the logs were posted and removed after the app started.
        assertTrue(app.waitFor(() -> dir.list().length == 0, AppRunner.STEP_TIMEOUT_MS));
        Map<String, String> log = logOf(app, message);
        assertTrue(log.get("errorMsg").contains("java.lang.IllegalStateException: " + message));
        assertEquals("beta.checkserver.example", log.get("host"));
        assertEquals("android", log.get("deviceType"));
        assertEquals("6.5.4", log.get("version"));
    }

    @Test
    public void refusedUploadKeepsTheLogs() throws Exception {
        setUrl(EnvUrl.DEV_DOMAIN);
        String message = crash();
        // An empty extra log lies beside the crash log, and both must survive a refused upload.
        assertTrue(new File(dir, "empty.log").createNewFile());
        // The refusal count is read before the app starts, so the wait ends only on a refusal from
        // this start.
        int refused = AppRunner.checkServer().refused();
        AppRunner app = new AppRunner(System.out);
        assertTrue(app.waitFor(() -> app.check.refused() > refused, AppRunner.STEP_TIMEOUT_MS));
        assertEquals(2, dir.list().length);
        // Nothing from this crash reached the server's logs.
        assertNull(logOf(app, message));
    }
}
