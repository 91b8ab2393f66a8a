/*
 * Runs Signet operations end to end through SignetCoreApi.useCoreFunc: QR registration, sign and
 * login codes, enterprise find-back, cancelled activation, ID-card OCR, self-registration with
 * live check, and the live check alone. Each test builds a callback that stores its result in
 * steps.result, then answers the camera, pages, PIN and activation through SignetSteps and
 * AppRunner, and blocks in result() until that field is set. start() must clear the field before
 * every operation, because several tests run two operations in a row. Outcomes are checked by
 * error code, by local certificates in CoreDataManager and, for self-registration, by the user
 * record read back from the server.
 */
package cn.org.bjca.signet.component.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.util.Base64;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.LiveCheckResult;
import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.callback.LiveCheckCallBack;
import cn.org.bjca.signet.component.core.callback.LoginCallBack;
import cn.org.bjca.signet.component.core.callback.OcrCallBack;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;
import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.enums.FindBackType;
import cn.org.bjca.signet.component.core.enums.OcrOperType;
import cn.org.bjca.wcert.ywq.AppRunner;
import cn.org.bjca.wcert.ywq.SignetSteps;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** The Signet plug-ins (QR, ID-card OCR, live check) and the find-back page in their flows, the camera answered by the start's pick. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignetPluginsTest {
    /**
     * TemporaryFolder gives each test its own directory for the QR images and removes it
     * afterwards, so fixed names like "register.png" never clash between tests.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * SignetSteps owns the result field the callbacks write and the waits that read it; app is the
     * AppRunner taken from it.
     */
    private SignetSteps steps;
    private AppRunner app;

    @Before
    public void start() throws Exception {
        steps = new SignetSteps();
        app = steps.app;
        // Granted before any operation, since the QR, OCR and live-check flows all answer through
        // the camera.
        shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA);
        SignetCoreApi.setShowPrivacyMode(app.app, 1);
    }

    /** Starts an operation; its callback hands the result to steps.result. */
    private void start(SignetBaseCallBack callBack) {
        // result() waits for a non-null value, so a result left by an earlier operation in the
        // same test would be returned at once without this reset.
        steps.result = null;
        SignetCoreApi.useCoreFunc(callBack);
    }

    @SuppressWarnings("unchecked")
    private <T> T result() {
        // A missing result fails the assertion after 20000 ms. The cast is unchecked, so a wrong
        // type only shows as a ClassCastException at the caller's assignment.
        assertTrue(app.waitFor(() -> steps.result != null, 20000));
        return (T) steps.result;
    }

    private static String base64(File file) throws Exception {
        // NO_WRAP gives one unbroken line, the same form the tests expect from the server record
        // and from the live-check image.
        return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
    }

    private void register() {
        start(new RegisterCallBack(app.top()) {
            @Override
            public void onRegisterResult(RegisterResult registerResult) {
                steps.result = registerResult;
            }
        });
    }

    @Test
    public void scannedRegistrationCodeLeadsToActivationAndACodeInAnotherFormatIsRefused() throws Exception {
        // The empty second argument adds no extra fields; the returned map supplies qrCode, msspID
        // and activeCode to later steps.
        Map<?, ?> user = steps.addUser("13700000001", "");
        register();
        // The camera is answered with a QR image holding the user's registration code, after which
        // activation finishes the registration.
        steps.camera(AppRunner.qr(dir.newFile("register.png"), (String) user.get("qrCode")).getPath());
        steps.activate("13700000001");
        RegisterResult registered = result();
        assertEquals("0x00000000", registered.getErrCode());
        assertEquals(user.get("msspID"), registered.getMsspID());
        // Success is checked by the certificate now being held locally for the returned msspID.
        assertTrue(CoreDataManager.getInstance(app.app).hasCert(registered.getMsspID()));

        // A second registration in the same test depends on start() having cleared the first
        // result.
        register();
        // A QR holding a URL rather than a registration code must end with 0x14200008 instead of
        // activation.
        steps.camera(AppRunner.qr(dir.newFile("other.png"), "https://127.0.0.1/not-a-register-code").getPath());
        assertEquals("0x14200008", this.<RegisterResult>result().getErrCode());
    }

    /** Runs the operation with a sign code of the job (QR) scanned, then the PIN on the keyboard: its result. */
    private <T> T signScanned(SignetBaseCallBack callBack, String job) throws Exception {
        start(callBack);
        // The sign code is JSON with version 2.0, operType Sign and the job id from addJob as
        // data, written into a QR image named after the job.
        steps.camera(AppRunner.qr(dir.newFile(job + ".png"), "{\"version\":\"2.0\",\"operType\":\"Sign\",\"data\":\"" + job + "\"}").getPath());
        // Waits until a result is set, passing SignetSteps.PIN for the keyboard step.
        steps.until(() -> steps.result != null, null, SignetSteps.PIN);
        return result();
    }

    @Test
    public void scannedSignCodeIsSignedOrLoggedInWithThePin() throws Exception {
        String msspId = steps.newUser("13700000003", "");
        SignDataResult signed = signScanned(new SignDataCallBack(app.top(), msspId) {
            @Override
            public void onSignDataResult(SignDataResult signDataResult) {
                steps.result = signDataResult;
            }
        }, steps.addJob(msspId, "SM3withSM2", "pay 3"));
        assertEquals("0x00000000", signed.getErrCode());
        // The signature must verify against the returned certificate over the UTF-8 bytes of the
        // job text, so the plug-in has to sign exactly the data given to addJob.
        assertTrue(SignetSteps.verifies("SM3withSM2", signed.getCert(), "pay 3".getBytes("UTF-8"), signed.getSignDataInfos().get(0).getSignature()));

        // The same scan-and-PIN helper drives login; only the callback type and the job's
        // algorithm differ.
        LoginResult login = signScanned(new LoginCallBack(app.top(), msspId) {
            @Override
            public void onLoginResult(LoginResult loginResult) {
                steps.result = loginResult;
            }
        }, steps.addJob(msspId, "SHA256withRSA", "login 3"));
        assertEquals("0x00000000", login.getErrCode());
        assertTrue(SignetSteps.verifies("SHA256withRSA", login.getCert(), "login 3".getBytes("UTF-8"), login.getSignDataInfos().get(0).getSignature()));
    }

    @Test
    public void findBackPageTakesTheEnterpriseUserThenTheActivation() throws Exception {
        // The extra JSON fragment begins with a comma and carries card type, card number and
        // enterprise; the find-back page below must quote the same card number and enterprise.
        String msspId = (String) steps.addUser("13700000004", ",\"cardType\":\"SF\",\"cardNumber\":\"110101199202020022\",\"enterOrg\":\"ACME Ltd\"").get("msspID");
        start(new FindBackUserCallBack(app.top(), FindBackType.FINDBACK_ENTERPRISE) {
            @Override
            public void onFindBackResult(FindBackUserResult findBackUserResult) {
                steps.result = findBackUserResult;
            }
        });
        // The page answers with the name, card number and enterprise before the activation step.
        app.page("findback", "{\"operType\":\"findback\",\"userName\":\"Li Si\",\"cardNumber\":\"110101199202020022\",\"enterOrg\":\"ACME Ltd\"}");
        steps.activate("13700000004");
        FindBackUserResult found = result();
        assertEquals("0x00000000", found.getErrCode());
        assertEquals(msspId, found.getMsspID());
        assertTrue(CoreDataManager.getInstance(app.app).hasCert(msspId));
    }

    @Test
    public void registrationCancelledOnTheActivationPageListsNoUser() throws Exception {
        Map<?, ?> user = steps.addUser("13700000005", "");
        // Passing the activeCode to the callback starts registration without a QR scan.
        start(new RegisterCallBack(app.top(), (String) user.get("activeCode")) {
            @Override
            public void onRegisterResult(RegisterResult registerResult) {
                steps.result = registerResult;
            }
        });
        // The cancel answer is sent only once a page is shown.
        assertTrue(app.waitFor(() -> AppRunner.pageShown(app.top()), 20000));
        app.page("cancel", "{\"operType\":\"cancel\"}");
        // 0x11000001 is the cancel code; the live-check test expects the same one.
        assertEquals("0x11000001", this.<RegisterResult>result().getErrCode());
        assertFalse(SignetToolApi.getUserList(app.app).getUserListMap().containsKey(user.get("msspID")));
    }

    @Test
    public void idCardIsRecognisedOrRefusedAsUnreadable() throws Exception {
        // Pass 0 shows a generated ID card and expects its fields; pass 1 shows a plain white
        // picture and expects 0x12200000 with no name, number or period.
        for (int i = 0; i < 2; i++) {
            start(new OcrCallBack(app.top(), OcrOperType.GET_INFO) {
                @Override
                public void onOcrResult(Map<String, String> resultMap) {
                    steps.result = resultMap;
                }
            });
            steps.camera((i == 0 ? SignetSteps.card("赵六", "110101199001011234") : SignetSteps.picture(Color.WHITE)).getPath());
            Map<String, String> read = result();
            assertEquals(i == 0 ? "0x00000000" : "0x12200000", read.get("ERR_CODE"));
            assertEquals(i == 0 ? "赵六" : null, read.get("USER_NAME"));
            assertEquals(i == 0 ? "110101199001011234" : null, read.get("USER_ID_CARD_NUMBER"));
            // The period expected here is the one carried by the card image SignetSteps.card
            // generates.
            assertEquals(i == 0 ? "2020.01.01-2040.01.01" : null, read.get("USER_ID_CARD_PERIOD"));
        }
    }

    @Test
    public void selfRegistrationTakesTheCardThePhoneNumberTheFaceAndTheSmsCode() throws Exception {
        // an app whose policy asks for the live check on the phone
        steps.post("biz/apppolicy", "{\"appId\":\"APP12\",\"appPolicy\":{\"certPolicys\":[{\"certGenType\":\"COORDINATION\",\"algoPolicy\":\"SM2\","
                + "\"signType\":\"SIGN\",\"usePINPolicy\":\"USE_PIN\"}],\"liveCheckAction\":\"blink;nod\",\"mobileLiveCheck\":true}}");
        SignetToolApi.setSignetAppId(app.app, "APP12");
        // Privacy mode is set again once the app id has changed.
        SignetCoreApi.setShowPrivacyMode(app.app, 1);
        start(new OcrCallBack(app.top(), OcrOperType.REGISTER_BACKINFO) {
            @Override
            public void onOcrResult(Map<String, String> resultMap) {
                steps.result = resultMap;
            }
        });
        // Both files are kept, since the server record must later hold exactly their Base64 bytes.
        File card = SignetSteps.card("钱七", "110101198001015678"), face = SignetSteps.picture(Color.rgb(230, 190, 160));
        // Order of answers: card photo, confirmation page, phone-number page, face photo, then
        // activation with the same number.
        steps.camera(card.getPath());
        app.page("confirm", "{\"operType\":\"idcard\"}");
        app.page("phone", "{\"operType\":\"selfreg\",\"data\":\"13700000002\"}");
        steps.camera(face.getPath());
        steps.activate("13700000002");
        Map<String, String> registered = result();
        assertEquals("0x00000000", registered.get("ERR_CODE"));
        assertEquals("13700000002", registered.get("USER_MOBILE"));
        assertEquals("钱七", registered.get("USER_NAME"));
        assertEquals("110101198001015678", registered.get("USER_ID_CARD_NUMBER"));
        // Reads the user back from the server by the returned msspID to check the name and both
        // images were stored unchanged.
        Map<?, ?> kept = steps.post("biz/user", "{\"msspID\":\"" + registered.get("USER_MSSPID") + "\"}");
        assertEquals("钱七", kept.get("userName"));
        assertEquals(base64(card), kept.get("idCardImage"));
        assertEquals(base64(face), kept.get("face"));
        assertTrue(CoreDataManager.getInstance(app.app).hasCert(registered.get("USER_MSSPID")));
    }

    @Test
    public void liveCheckGivesTheFaceOrTheCancelCode() throws Exception {
        File face = SignetSteps.picture(Color.rgb(230, 190, 160));
        // Pass 1 answers the camera with the face image; pass 2 answers with "cancel".
        for (String answer : new String[]{face.getPath(), "cancel"}) {
            start(new LiveCheckCallBack(app.top(), 2) {
                @Override
                public void onLiveCheckResult(LiveCheckResult liveCheckResult) {
                    steps.result = liveCheckResult;
                }
            });
            steps.camera(answer);
            LiveCheckResult checked = result();
            // A cancel gives 0x11000001 and no image; otherwise the image is the face file in
            // NO_WRAP Base64.
            assertEquals(answer.equals("cancel") ? "0x11000001" : "0x00000000", checked.getErrCode());
            assertEquals(answer.equals("cancel") ? null : base64(face), checked.getLiveCheckImg());
        }
    }
}
