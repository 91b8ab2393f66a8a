/*
 * Exercises the SDK's environment setup, certificate download and clearing, and signing end to end
 * against the cloud-sign server that AppRunner runs, and holds the helpers that BJCASDKMoreTest
 * reuses. start() builds an AppRunner and sets up the SDK, and steps() runs scripted lines in
 * order through it. field() reads the answer of the last line, and certDown() makes a fresh doctor
 * on the server and drives the whole download dialog. Each line's answer replaces the last one, so
 * field must be read before the next step runs. The static doctor counter gives every certDown
 * call a new userId and phone.
 */
package cn.org.bjca.sdk.core.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;

import cn.org.bjca.cert.utils.CAUtil;
import cn.org.bjca.cloudsign.CloudSignServer;
import cn.org.bjca.sdk.core.inner.model.ApiUrls;
import cn.org.bjca.sdk.core.inner.values.CertEnvType;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.utils.CommUtils;
import cn.org.bjca.sdk.core.utils.DialogUtils;
import cn.org.bjca.sdk.core.values.DoctorUrl;
import cn.org.bjca.sdk.core.values.EnvType;
import cn.org.bjca.wcert.ywq.AppRunner;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The doctor SDK through BJCASDK.getInstance(), called as a caller app calls it, on doctors made on the cloud-sign stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BJCASDKTest {
    /**
     * Counts the doctors made so far and is incremented before use, so the first doctor is D0001;
     * the fixed ids D9996 to D9999 that some tests use stay clear of it unless thousands of
     * doctors are made.
     */
    private static int doctors;
    private final SdkInterface sdk = BJCASDK.getInstance();
    private AppRunner app;

    @Before
    public void start() {
        app = start(sdk);
    }

    /** The app started, the SDK in the DEV environment with Chinese texts. */
    static AppRunner start(SdkInterface sdk) {
        // Each step the app runs is reported on standard output.
        AppRunner app = new AppRunner(System.out);
        // Set before every test, so a test that switches environment or language doesn't carry it
        // into the next test.
        sdk.setServerUrl(EnvType.DEV);
        sdk.setLanguage("zh");
        return app;
    }

    /**
     * Runs the lines one by one in order through AppRunner.step; after it returns, field() sees
     * the answer of the final line.
     */
    public static void steps(AppRunner app, String... lines) throws Exception {
        for (String line : lines) {
            app.step(line);
        }
    }

    /**
     * Reads a key from the last answer, which must be a map; a missing key gives null.
     */
    public static Object field(AppRunner app, String name) {
        return ((Map<?, ?>) app.last).get(name);
    }

    /** Certificate download (in the DEV environment) for a new doctor on the stand-in, up to its PIN entered twice; gives the doctor's userId and openId. */
    public static Map<?, ?> certDown(AppRunner app, String pin, String again) throws Exception {
        // An empty string adds no extra fields to the doctor.
        return certDown(app, pin, again, "");
    }

    /** The same for a doctor with more fields of biz/doctor (fields: ", NAME: VALUE…"); the phone is 1380000 and the userId's digits. */
    public static Map<?, ?> certDown(AppRunner app, String pin, String again, String fields) throws Exception {
        // Pads to four digits, so the third doctor is D0003 with phone 13800000003.
        String n = String.format("%04d", ++doctors);
        // fields is appended verbatim inside the JSON object after phone, so it must start with a
        // comma and form valid JSON there.
        steps(app, "post ${CLOUDSIGN}/biz/doctor {\"userId\": \"D" + n + "\", \"name\": \"张医生\", \"phone\": \"1380000" + n + "\"" + fields + "}");
        // Keeps the server's record of the new doctor before the download steps replace app.last.
        Map<?, ?> doctor = (Map<?, ?>) app.last;
        // Sets DEV again through the SDK call, then downloads: tap 同意, ask the server for an SMS
        // code, type it, then type the PIN and its repeat; when the two differ, the flow ends with
        // PARAMS_NULL, as the cancel and wrong-code test shows.
        steps(app, "BJCASDK.setServerUrl(\"DEV\")", "BJCASDK.certDown(\"D" + n + "\", \"\")", "tap 同意", "post ${CLOUDSIGN}/biz/sms {\"phone\": \"1380000" + n + "\"}",
                "type ${last.smsCode}", "tap 确定", "type " + pin, "tap 确定", "type " + again, "tap 确定");
        return doctor;
    }

    @Test
    public void serverEnvironmentAndCertEnvironmentPickTheUrls() {
        // setServerUrl returns the base URL of the chosen environment, and getServerEnvType
        // reports that environment back.
        assertEquals("http://beta.cloudsign.example/", sdk.setServerUrl(EnvType.TEST));
        assertEquals(EnvType.TEST, sdk.getServerEnvType());
        assertFalse(sdk.existsCert(app.top()));
        assertEquals("http://beta.cloudsign.example/am/v3/doctor/cert/viewMyCert", ApiUrls.getInstance().getCertUrl());
        sdk.setServerUrl(EnvType.DEV);
        assertEquals("http://dev.cloudsign.example/am/v3/doctor/cert/bindCertInfoNew", DoctorUrl.getInstance(app.app).bindCert());
        // MASS switches the bind and get-certificate URLs to the userCenter paths on the same DEV
        // base; the finally block puts DOCTOR back so that later tests use the doctor paths.
        sdk.initCertEnvType(CertEnvType.MASS);
        try {
            assertEquals("http://dev.cloudsign.example/am/v3/userCenter/user/bindCert", DoctorUrl.getInstance(app.app).bindCert());
            assertEquals("http://dev.cloudsign.example/am/v3/userCenter/user/getCert", ApiUrls.getInstance().getCertUrl());
        } finally {
            sdk.initCertEnvType(CertEnvType.DOCTOR);
        }
    }

    @Test
    public void startUploadsTheErrorLogsKeptBefore() throws Exception {
        // Writes one earlier error entry into the cache file the SDK keeps errors in, before any
        // SDK call reads it.
        Files.write(new File(app.app.getCacheDir(), "yiwangxin-error.log").toPath(),
                "[{\"errorMsg\":\"kept before\",\"status\":\"2001\"}]".getBytes());
        // A plain SDK call is enough to start uploading the kept entries; the test then waits for
        // the server log to contain the message.
        sdk.existsCert(app.top());
        CloudSignServer server = AppRunner.cloudSign();
        assertTrue(app.waitFor(() -> server.logs().contains("kept before"), AppRunner.STEP_TIMEOUT_MS));
    }

    @Test
    public void unreachableServerAnswersNetErrorAndKeepsTheLogOnce() throws Exception {
        sdk.setServerUrl(EnvType.PUBLIC); // https: the stand-in takes no TLS
        // A download in the PUBLIC environment can't reach the server and answers ERROR_NET.
        steps(app, "BJCASDK.certDown(\"D9996\", \"\")");
        assertEquals(ErrorCode.ERROR_NET, field(app, "status"));
        // The condition is never true, so this waits a full second for the failed upload to write
        // the file again.
        app.waitFor(() -> false, 1000);
        // the entry, and once more after its upload failed
        String kept = new String(Files.readAllBytes(new File(app.app.getCacheDir(), "yiwangxin-error.log").toPath()));
        assertEquals(2, new Gson().fromJson(kept, List.class).size());
    }

    @Test
    public void hashMapToJsonKeepsQuotesBackslashesAndNewlines() {
        // A quote, a backslash and a newline must survive hashMapToJson and parse back through
        // Gson to an equal map.
        HashMap<String, String> params = new HashMap<>();
        params.put("remark", "say \"hi\" \\ now\n");
        assertEquals(params, new Gson().fromJson(CommUtils.hashMapToJson(params), HashMap.class));
    }

    @Test
    public void loadingOnASecondScreenClosesTheFirstScreensDialog() {
        // Showing a loading dialog on a second activity closes the first activity's dialog, and
        // one closeLoading then closes the second.
        ProgressDialog first = DialogUtils.showLoading(app.top(), "first");
        ProgressDialog second = DialogUtils.showLoading(Robolectric.buildActivity(Activity.class).setup().get(), "second");
        assertFalse(first.isShowing());
        DialogUtils.closeLoading();
        assertFalse(second.isShowing());
    }

    @Test
    public void certDownIssuesTheKeyThatClearCertRemoves() throws Exception {
        Map<?, ?> doctor = certDown(app, "123456", "123456");
        assertEquals("0", field(app, "status"));
        assertTrue(sdk.existsCert(app.top()));
        assertEquals("张医生", CAUtil.getInstance().getSubjectName(null, 2));
        assertEquals(doctor.get("openId"), sdk.getOpenId(app.top()));

        // clearCert answers a JSON string with status 0, removes the certificate and the openId,
        // and deletes the key container named by the doctor's userId.
        assertTrue(sdk.clearCert(app.top()).contains("\"status\":\"0\""));
        assertFalse(sdk.existsCert(app.top()));
        assertEquals("", sdk.getOpenId(app.top()));
        assertFalse(CAUtil.getInstance().getWSecurityEngine().getContainerList().contains(doctor.get("userId")));
    }

    @Test
    public void certDownAnswersCancelWrongSmsCodeAndPinsThatDiffer() throws Exception {
        // Cancelling at the first screen answers CANCEL.
        steps(app, "BJCASDK.certDown(\"D9999\", \"\")", "tap 取消");
        assertEquals(ErrorCode.CANCEL, field(app, "status"));
        // A doctor made directly on the server; typing 12345678 as the SMS code, without asking
        // the server for one, answers the server's CODE_WRONG.
        steps(app, "post ${CLOUDSIGN}/biz/doctor {\"userId\": \"D9998\", \"phone\": \"13900009998\"}",
                "BJCASDK.certDown(\"D9998\", \"\")", "tap 同意", "type 12345678", "tap 确定");
        assertEquals(CloudSignServer.CODE_WRONG, field(app, "status"));
        // PINs that differ end the download with PARAMS_NULL and store no certificate.
        certDown(app, "123456", "654321");
        assertEquals(ErrorCode.PARAMS_NULL, field(app, "status"));
        assertFalse(sdk.existsCert(app.top()));
    }

    @Test
    public void signSignsEachHashUnderTheCertificate() throws Exception {
        certDown(app, "123456", "123456");
        // With an empty first argument, each entry of the list is signed; the answer holds one
        // unique id per hash and an empty failUniqueIds.
        steps(app, "BJCASDK.sign(\"\", [\"aGFzaDE=\", \"aGFzaDI=\"])", "type 123456", "tap 确定");
        assertEquals("0", field(app, "status"));
        List<?> ids = (List<?>) field(app, "uniqueIds");
        assertEquals(2, ids.size());
        assertEquals(Collections.emptyList(), field(app, "failUniqueIds"));
        for (Object id : ids) {
            // Each id is looked up on the server, which reports whether its signature verified.
            steps(app, "post ${CLOUDSIGN}/biz/jobinfo {\"uniqueId\": \"" + id + "\"}");
            assertEquals(true, ((Map<?, ?>) field(app, "data")).get("verified"));
        }
    }

    @Test
    public void signAnswersNoCertificateBatchLimitAndWrongPinsToTheLock() throws Exception {
        // Before any certificate is downloaded, sign answers CERT_NOT_EXISTS_LOCAL.
        steps(app, "BJCASDK.sign(\"aGFzaDE=\", [])");
        assertEquals(ErrorCode.CERT_NOT_EXISTS_LOCAL, field(app, "status"));
        certDown(app, "123456", "123456");
        // 51 hashes answer BATCH_COUNT_ERROR without opening a PIN window; app.sdk passes the list
        // directly rather than through a step line.
        List<String> many = new ArrayList<>(Collections.nCopies(51, "aGFzaA=="));
        app.sdk("sign", "", many);
        assertEquals(ErrorCode.BATCH_COUNT_ERROR, field(app, "status"));
        steps(app, "BJCASDK.sign(\"aGFzaDE=\", [])");
        // Eight wrong PINs count the remaining tries in the error text down from 8 to 1, and the
        // ninth answers SERVER_OUT_NUMBER.
        for (int left = 8; left > 0; left--) {
            steps(app, "type 000000", "tap 确定");
            assertTrue(shows("签名密码错误，还可输入" + left + "次"));
        }
        steps(app, "type 000000", "tap 确定");
        assertEquals(ErrorCode.SERVER_OUT_NUMBER, field(app, "status"));
    }

    /**
     * Looks for the text in the newest window only, the last one AppRunner.windows returns; with
     * no windows open, get(-1) throws.
     */
    static boolean shows(String text) {
        List<android.view.View> windows = AppRunner.windows();
        return AppRunner.find(windows.get(windows.size() - 1), text) != null;
    }

    @Test
    public void pinWindowChecksThePinAndHides() throws Exception {
        certDown(app, "123456", "123456");
        // The PIN window answers 0 when the PIN is right.
        steps(app, "BJCASDK.showPinWindow(\"cert\")", "type 123456", "tap 确定");
        assertEquals("0", field(app, "status"));
        // Opened again and then hidden, the window count drops by exactly one and hidePinWindow
        // answers 0.
        steps(app, "BJCASDK.showPinWindow(\"cert\")");
        int windows = AppRunner.windows().size();
        steps(app, "BJCASDK.hidePinWindow()");
        assertEquals(windows - 1, AppRunner.windows().size());
        assertEquals("0", field(app, "status"));
    }

    @Test
    public void versionAndLanguage() throws Exception {
        assertEquals("4.0.6", sdk.getVersion());
        // After switching to English the dialog texts change, so the cancel button is tapped as
        // Cancel.
        sdk.setLanguage("en");
        steps(app, "BJCASDK.certDown(\"D9997\", \"\")");
        assertTrue(shows("Certificate agreement"));
        steps(app, "tap Cancel");
        assertEquals(ErrorCode.CANCEL, field(app, "status"));
    }
}
