/*
 * Calls XBYSignSDKModule's React methods as JS would, through AppRunner.call, and checks the JSON
 * strings its promises resolve with. The areas covered are registration through the activation
 * page and PIN keyboard or with a given PIN, hand-written and gallery seals, key state, the RSA
 * signing certificate and co-signing a job. call returns an AppRunner.Answer that may still be
 * pending. json() waits up to 20 s for it to settle and parses its value with Gson, so a promise
 * that never settles fails there. Results are checked in the resolved errorCode and backData and
 * also in what the server and the local CoreDataManager store.
 */
package cn.org.bjca.szyx.patient.sign.xby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.KeyEvent;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.bean.results.SignImageResult;
import cn.org.bjca.signet.component.core.callback.SetSignImageCallBack;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.enums.SetSignImgType;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.seal.activity.SealPadActivity;
import cn.org.bjca.wcert.ywq.AppRunner;
import cn.org.bjca.wcert.ywq.KilledProcess;
import cn.org.bjca.wcert.ywq.SignetSteps;

import com.google.gson.Gson;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;
import java.util.Map;

/** XBYSignSDKModule's registration, key state and certificate jobs, called as JS calls them, against the MSSP stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KilledProcess.class)
public class RNXBYSignAndroidModuleTest {
    private static final String APP_ID = SignetSteps.APP_ID;
    private SignetSteps steps;
    private AppRunner app;
    /**
     * Base URL of the MSSP server; SERV_URL is expected to be this with /MSSPServer/ appended.
     */
    private String mssp;

    @Before
    public void start() throws Exception {
        steps = new SignetSteps();
        app = steps.app;
        mssp = steps.mssp;
    }

    private AppRunner.Answer call(String method, Object... args) {
        // Every method here takes the app id and then its own arguments, as the module's JS
        // callers pass them.
        return app.call("XBYSignSDKModule", method, args);
    }

    private Map<?, ?> json(AppRunner.Answer answer) {
        // The value is a JSON string of errorCode and backData; Gson gives nested objects as maps
        // and numbers as Double.
        assertTrue(app.waitFor(() -> answer.settled, 20000));
        return new Gson().fromJson((String) answer.value, Map.class);
    }

    /** userRegister up to the activation page: the privacy policy is accepted. */
    private AppRunner.Answer startRegister(String activeCode) {
        AppRunner.Answer answer = call("userRegister", APP_ID, activeCode);
        // The prompt may or may not come; the wait ends on it or on an early answer, and 允许 is
        // tapped only while the answer is still open.
        if (app.waitFor(() -> steps.shows("允许") || answer.settled, 10000) && !answer.settled) {
            app.tap("允许");
        }
        // Then waits for the answer or the activation page, whichever comes first, so a call that
        // fails early returns settled.
        app.waitFor(() -> answer.settled || AppRunner.pageShown(app.top()), 10000);
        return answer;
    }

    @Test
    public void appIdAndServiceUrlAreStoredForTheCore() {
        // Checked right after start, before any call: the core's APP_ID and SERV_URL are already
        // stored.
        assertEquals(APP_ID, AppConfig.getString(app.app, "APP_ID"));
        assertEquals(mssp + "/MSSPServer/", AppConfig.getString(app.app, "SERV_URL"));
    }

    @Test
    public void registerTakesTheSmsCodeOnThePageAndThePinOnTheKeyboard() throws Exception {
        Map<?, ?> user = steps.addUser("13900000001", "");
        AppRunner.Answer answer = startRegister((String) user.get("activeCode"));
        steps.enterSms("13900000001");
        assertTrue(steps.shows("请输入密码"));
        // Six digit keys then 确定 on the PIN keyboard; AppRunner.tap sends these keys touch events,
        // not clicks.
        for (String key : new String[]{"1", "2", "3", "4", "5", "6", "确定"}) app.tap(key);
        Map<?, ?> result = json(answer);
        assertEquals("0x00000000", result.get("errorCode"));
        assertEquals(user.get("msspID"), result.get("backData"));

        CoreDataManager data = CoreDataManager.getInstance(app.app);
        String msspId = (String) user.get("msspID");
        // For both key types the stored certificate names the msspID in its subject, verifies
        // against the server's CA of the same kind, and has a non-empty _RANDOM value stored
        // beside it.
        for (String column : new String[]{"_RSA_SIGN", "_SM2_SIGN"}) {
            X509CertificateHolder cert = new X509CertificateHolder(Base64.decode(data.getValue(msspId, column + "_CERT"), Base64.NO_WRAP));
            assertTrue(cert.getSubject().toString().contains(msspId));
            X509CertificateHolder ca = AppRunner.mssp().caCert(column.contains("SM2"));
            // The column is the assertion message, so a failure tells which key type broke.
            assertTrue(column, cert.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(new BouncyCastleProvider()).build(ca)));
            assertTrue(data.getValue(msspId, column + "_RANDOM").length() > 0);
        }
        assertEquals("13900000001", data.getValue(msspId, "_USER_PHONE"));
    }

    @Test
    public void wrongActivationCodeWrongSmsCodeAndBackKeyEachEndTheRegistration() throws Exception {
        // An unknown activation code settles without any page step.
        assertEquals("0x8120000A", json(startRegister("00000000")).get("errorCode"));

        Map<?, ?> user = steps.addUser("13900000002", "");
        AppRunner.Answer wrongSms = startRegister((String) user.get("activeCode"));
        // The activate page is driven directly with a wrong smsCode and a PIN, bypassing
        // steps.enterSms.
        app.page("activate", "{\"operType\":\"activate\",\"smsCode\":\"x\",\"pin\":\"123456\"}");
        assertEquals("0x80001012", json(wrongSms).get("errorCode"));

        AppRunner.Answer back = startRegister((String) user.get("activeCode"));
        // Back on the activation page ends with 0x11000001, the same code as cancel on the pad and
        // back on the PIN keyboard below.
        app.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("0x11000001", json(back).get("errorCode"));
    }

    @Test
    public void registerWithTheCallersPinSkipsTheKeyboardAndRefusesAnEmptyPin() throws Exception {
        Map<?, ?> user = steps.addUser("13900000003", "");
        // steps.register passes the PIN itself; an empty PIN gives 0x12200001, and the same
        // activation code then registers with a real one.
        assertEquals("0x12200001", steps.register((String) user.get("activeCode"), "", "13900000003").getErrCode());
        RegisterResult result = steps.register((String) user.get("activeCode"), "135790", "13900000003");
        assertEquals("0x00000000", result.getErrCode());
        assertEquals(user.get("msspID"), result.getMsspID());
        assertTrue(CoreDataManager.getInstance(app.app).hasCert((String) user.get("msspID")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void handWritingFromThePadOrAGalleryPictureBecomesTheSealAndCancelKeepsIt() throws Exception {
        String msspId = steps.newUser("13900000007", "");
        AppRunner.Answer answer = call("setUserHandWriting", APP_ID, msspId);
        // The permission prompt comes first here; 允许 is tapped before the pad opens.
        app.waitFor(() -> steps.shows("允许"), 10000);
        app.tap("允许");
        assertTrue(app.waitFor(() -> app.top() instanceof SealPadActivity, 10000));
        // Two strokes, then 确定; the seal is the image cropped to the drawn strokes.
        app.draw("40,120 90,60 140,140");
        app.draw("60,200 250,190");
        app.tap("确定");
        Map<?, ?> result = json(answer);
        assertEquals("0x00000000", result.get("errorCode"));
        String seal = (String) ((Map<?, ?>) result.get("backData")).get("signImageSrc");
        Bitmap strokes = BitmapFactory.decodeByteArray(Base64.decode(seal, Base64.NO_WRAP), 0, Base64.decode(seal, Base64.NO_WRAP).length);
        // the strokes' bounds (x 40..250, y 60..200), widened by the pen's width (6 px)
        assertEquals(222, strokes.getWidth(), 4);
        // Height: 200 − 60 = 140, plus 6 px on each side, 152; as with the width (210 + 12 = 222),
        // 4 px either way is allowed.
        assertEquals(152, strokes.getHeight(), 4);
        assertEquals(seal, steps.post("biz/user", "{\"msspID\":\"" + msspId + "\"}").get("signImage"));

        // A second pad session cancelled with 取消 resolves 0x11000001.
        AppRunner.Answer cancelled = call("setUserHandWriting", APP_ID, msspId);
        assertTrue(app.waitFor(() -> app.top() instanceof SealPadActivity, 10000));
        app.tap("取消");
        assertEquals("0x11000001", json(cancelled).get("errorCode"));

        // A gallery picture is set through the core API directly, with a callback that keeps the
        // result in steps.result.
        SignetCoreApi.useCoreFunc(new SetSignImageCallBack(app.top(), msspId, SetSignImgType.PICTURE_HANDWRITING) {
            @Override
            public void onSetSignImageResult(SignImageResult signImageResult) {
                steps.result = signImageResult;
            }
        });
        // The picker is a system screen, recorded in app.opened; pick answers it with a 120×40 red
        // PNG.
        assertTrue(app.waitFor(() -> !app.opened.isEmpty(), 10000));
        Bitmap photo = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        app.pick(AppRunner.png(File.createTempFile("seal", ".png"), photo).getPath());
        assertTrue(app.waitFor(() -> steps.result != null, 20000));
        String picture = ((SignImageResult) steps.result).getSignImageSrc();
        assertEquals(picture, steps.post("biz/user", "{\"msspID\":\"" + msspId + "\"}").get("signImage"));
        // The picture is stored both on the server and locally under _HANDWRITE_IMG.
        assertEquals(picture, CoreDataManager.getInstance(app.app).getValue(msspId, "_HANDWRITE_IMG"));
    }

    @Test
    public void keyStateIsNormalThenNoCertificateWithoutOneOnThePhoneThenTheServersLockCode() throws Exception {
        Map<?, ?> user = steps.addUser("13900000004", "");
        String msspId = (String) user.get("msspID");
        steps.register((String) user.get("activeCode"), "135790", "13900000004");
        // Registered: success. Then the local key data is removed, giving 0x14300001. Then the
        // user is locked on the server, giving 0x81200001.
        assertEquals("0x00000000", json(call("detectionUserKeyState", APP_ID, msspId)).get("errorCode"));
        CoreDataManager.getInstance(app.app).clearUser(msspId);
        assertEquals("0x14300001", json(call("detectionUserKeyState", APP_ID, msspId)).get("errorCode"));
        steps.post("biz/lockuser", "{\"msspID\":\"" + msspId + "\"}");
        assertEquals("0x81200001", json(call("detectionUserKeyState", APP_ID, msspId)).get("errorCode"));
    }

    @Test
    public void rsaSignCertIsTheRegisteredOneUntilClearCert() throws Exception {
        Map<?, ?> user = steps.addUser("13900000006", "");
        String msspId = (String) user.get("msspID");
        steps.register((String) user.get("activeCode"), "135790", "13900000006");
        Map<?, ?> cert = (Map<?, ?>) json(call("getUserRSASignCert", APP_ID, msspId)).get("backData");
        assertEquals(CoreDataManager.getInstance(app.app).getValue(msspId, "_RSA_SIGN_CERT"), ((Map<?, ?>) cert.get("userCertMap")).get("RSA_SIGN_CERT"));
        // MII is how the Base64 of a DER certificate of this size begins, so the value is the
        // encoded certificate itself.
        assertTrue(((String) ((Map<?, ?>) cert.get("userCertMap")).get("RSA_SIGN_CERT")).startsWith("MII"));
        assertEquals("0x00000000", json(call("clearCert", APP_ID, msspId)).get("errorCode"));
        cert = (Map<?, ?>) json(call("getUserRSASignCert", APP_ID, msspId)).get("backData");
        // After clearCert the same call still succeeds, but with an empty certificate string.
        assertEquals("", ((Map<?, ?>) cert.get("userCertMap")).get("RSA_SIGN_CERT"));
    }

    @Test
    public void signDataCoSignsBothItemsOfTheJobAndEndsOnWrongPinUnknownJobOrBackKey() throws Exception {
        String msspId = steps.newUser("13900000007", "");
        String job = steps.addJob(msspId, "SHA256withRSA", "pay 100", "contract 7");
        AppRunner.Answer answer = call("signData", APP_ID, msspId, job);
        // steps.until enters SignetSteps.PIN when the keyboard shows and stops once the promise
        // settles.
        steps.until(() -> answer.settled, null, SignetSteps.PIN);
        Map<?, ?> result = json(answer), back = (Map<?, ?>) result.get("backData");
        assertEquals("0x00000000", result.get("errorCode"));
        assertEquals(job, back.get("SignJobID"));
        // The server's record of the job must carry the same certificate and, item by item, the
        // same signatures the promise returned.
        Map<?, ?> read = steps.post("biz/signjob", "{\"signJobID\":\"" + job + "\"}");
        assertEquals(back.get("SignCert"), read.get("signCert"));
        String[] texts = {"pay 100", "contract 7"};
        for (int i = 0; i < 2; i++) {
            String signature = (String) ((Map<?, ?>) ((List<?>) back.get("SignDataArr")).get(i)).get("signature");
            assertTrue(SignetSteps.verifies("SHA256withRSA", (String) back.get("SignCert"), texts[i].getBytes("UTF-8"), signature));
            assertEquals(signature, ((Map<?, ?>) ((List<?>) read.get("signDataInfos")).get(i)).get("signature"));
        }

        AppRunner.Answer wrongPin = call("signData", APP_ID, msspId, steps.addJob(msspId, "SM3withSM2", "pay 200"));
        // A different PIN ends the call with 0x80001003.
        steps.until(() -> wrongPin.settled, null, "654321");
        assertEquals("0x80001003", json(wrongPin).get("errorCode"));
        // An unknown job id ends with 0x81800009 without any keyboard, so no until is needed.
        assertEquals("0x81800009", json(call("signData", APP_ID, msspId, "SDG_NONE")).get("errorCode"));
        AppRunner.Answer cancelled = call("signData", APP_ID, msspId, job);
        // The already-signed job is opened again only to reach the PIN page, where back cancels
        // it.
        steps.until(() -> steps.shows("请输入密码"), null, null);
        app.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("0x11000001", json(cancelled).get("errorCode"));
    }
}
