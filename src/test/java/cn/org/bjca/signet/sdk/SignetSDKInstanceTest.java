/*
 * Drives the SignetSDKInstance and SignetSDKInstance2 facades end to end through SignetCaller, the
 * way a caller app would, and checks the maps they hand back. The areas covered are registration,
 * finding a user back, signing jobs and documents, fingerprint and seal settings, bound devices,
 * synchronous getters, refusals and status codes. Each test gets a fresh SignetSteps whose
 * AppRunner hosts the app. Most calls go through answer(), which counts SignetCaller.answers,
 * makes the call, and drives the pages with SignetSteps.until until one more answer arrives, then
 * reads it from app.last. Signatures are verified against the returned certificate with
 * SignetSteps.verifies, and server-side state is read back through steps.post.
 */
package cn.org.bjca.signet.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.util.Base64;
import android.view.KeyEvent;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.enums.SetFingerOperType;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.DeviceIdUtil;
import cn.org.bjca.signet.component.seal.activity.SealPadActivity;
import cn.org.bjca.wcert.ywq.AppRunner;
import cn.org.bjca.wcert.ywq.KilledProcess;
import cn.org.bjca.wcert.ywq.SignetCaller;
import cn.org.bjca.wcert.ywq.SignetSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The facade's jobs as a caller app calls them (SignetCaller: SignetCallBack for SignetSDKInstance, the broadcast for
 * SignetSDKInstance2, a ResultCallBack for the devices), against the MSSP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KilledProcess.class)
public class SignetSDKInstanceTest {
    /**
     * Facade names as SignetCaller.call takes them; the tests alternate between the two so each
     * behaviour is seen through both answer paths.
     */
    private static final String SDK1 = "SignetSDKInstance", SDK2 = "SignetSDKInstance2";
    private SignetSteps steps;
    private AppRunner app;

    @Before
    public void start() throws Exception {
        // A new SignetSteps per test; every call below goes through its AppRunner, kept in app.
        steps = new SignetSteps();
        app = steps.app;
    }

    /** facade.method(args) from the caller app, run as the user would (mobile's SMS code, pin): the answer, as printed. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> answer(String facade, String method, String mobile, String pin, Object... args) throws Exception {
        // Counted before the call so the wait ends on this call's answer, not on one an earlier
        // call left in the list.
        int before = SignetCaller.answers.size();
        SignetCaller.call(app, System.out, facade, method, args);
        // steps.until keeps driving the UI with the given mobile and pin until the answer count
        // grows; tests pass null where no SMS code or PIN is wanted.
        steps.until(() -> SignetCaller.answers.size() > before, mobile, pin);
        // app.last holds the value recorded last, which here is the new answer; the unchecked cast
        // expects a map.
        return (Map<String, Object>) app.last;
    }

    private static String b64(String text) throws Exception {
        // NO_WRAP keeps the Base64 on one line, so it can sit inside the JSON strings the tests
        // build by hand.
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    @SuppressWarnings("unchecked")
    private static void assertSigned(String algo, Map<String, Object> result, String... texts) throws Exception {
        // A success status, then exactly one signDatas item per text in the same order, each
        // signature verifying over that text's UTF-8 bytes with the item's own certificate.
        assertEquals("0000", result.get("status"));
        List<Map<String, String>> items = (List<Map<String, String>>) result.get("signDatas");
        assertEquals(texts.length, items.size());
        for (int i = 0; i < texts.length; i++) {
            assertTrue(SignetSteps.verifies(algo, items.get(i).get("cert"), texts[i].getBytes("UTF-8"), items.get(i).get("signature")));
        }
    }

    @Test
    public void registersByActivationAndAuthCodeThenTheOfflineCertificateAfterThePinSignsLocally() throws Exception {
        // addUser returns the server's user record; its activeCode starts register, which then
        // needs the SMS code and the PIN.
        Map<?, ?> user = steps.addUser("13900000021", "");
        Map<String, Object> registered = answer(SDK1, "register", "13900000021", SignetSteps.PIN, user.get("activeCode"));
        assertEquals("0000", registered.get("status"));
        String msspId = (String) user.get("msspID");
        assertEquals(msspId, registered.get("msspID"));

        String other = (String) steps.addUser("13900000022", "").get("msspID");
        // An auth code made on the server for a second user drives anonymousRegister, which must
        // answer with that user's msspID, not the first one's.
        String authCode = (String) steps.post("biz/authcode", "{\"msspID\":\"" + other + "\",\"userId\":\"U22\"}").get("authCode");
        Map<String, Object> anonymous = answer(SDK2, "anonymousRegister", "13900000022", SignetSteps.PIN, "PERSONAL", authCode, "U22");
        assertEquals("anonymousRegCallBack", anonymous.get("callBackType"));
        assertEquals("0000", anonymous.get("status"));
        assertEquals(other, anonymous.get("msspID"));

        // With a PIN other than SignetSteps.PIN and no SMS step, the offline certificate request
        // through SDK2 ends in E0012; the same request through SDK1 with the right PIN succeeds.
        assertEquals("E0012", answer(SDK2, "reqOfflineCert", null, "654321", msspId).get("status"));
        Map<String, Object> offline = answer(SDK1, "reqOfflineCert", null, SignetSteps.PIN, msspId);
        assertEquals("0000", offline.get("status"));
        assertEquals(msspId, offline.get("msspID"));
        // offlineSign signs with the offline certificate just fetched; the signature is read from
        // the key signatrue and checked with SM3withSM2 against signCert.
        Map<String, Object> local = answer(SDK1, "offlineSign", null, SignetSteps.PIN, msspId, "SM2", "CLEAR_DATA", "offline 21");
        assertEquals("0000", local.get("status"));
        assertTrue(SignetSteps.verifies("SM3withSM2", (String) local.get("signCert"), "offline 21".getBytes("UTF-8"), (String) local.get("signatrue")));
    }

    @Test
    public void findsBackAPersonByIdCardAndAnEnterpriseByItsDetails() throws Exception {
        // The JSON fragment appended to addUser puts card fields on the user record, which
        // findBackUser matches by name and card number.
        String person = (String) steps.addUser("13900000023", ",\"cardType\":\"SF\",\"cardNumber\":\"110101199001010023\"").get("msspID");
        Map<String, Object> found = answer(SDK1, "findBackUser", "13900000023", SignetSteps.PIN, "Li Si", "110101199001010023");
        assertEquals("0000", found.get("status"));
        assertEquals(person, found.get("msspID"));

        // enterOrg makes this an enterprise user, found back by findbackEnterprise with the same
        // name, card number and organisation.
        String enterprise = (String) steps.addUser("13900000024", ",\"cardType\":\"SF\",\"cardNumber\":\"110101199001010024\",\"enterOrg\":\"ACME Ltd\"").get("msspID");
        found = answer(SDK2, "findbackEnterprise", "13900000024", SignetSteps.PIN, "Li Si", "110101199001010024", "ACME Ltd");
        assertEquals("findBackUserCallBack", found.get("callBackType"));
        assertEquals(enterprise, found.get("msspID"));
        // A card number no user has ends in E0004 without any SMS or PIN step, so both are null.
        assertEquals("E0004", answer(SDK2, "findBackUser", null, null, "Li Si", "110101199001010099").get("status"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void signsLoginJobsPhoneAddedJobsAndDocumentsAndGivesTheTypedPin() throws Exception {
        String msspId = steps.newUser("13900000025", "");
        // addJob creates a server job over one text; login signs it after the PIN.
        Map<String, Object> login = answer(SDK1, "login", null, SignetSteps.PIN, msspId, steps.addJob(msspId, "SM3withSM2", "login 25"));
        assertSigned("SM3withSM2", login, "login 25");
        // login also copies the first item's signature into signData.
        assertEquals(((List<Map<?, ?>>) login.get("signDatas")).get(0).get("signature"), login.get("signData"));
        String job = steps.addJob(msspId, "SHA256withRSA", "a", "b");
        Map<String, Object> signed = answer(SDK2, "signData", null, SignetSteps.PIN, msspId, job);
        assertEquals("signDataCallBack", signed.get("callBackType"));
        assertEquals(job, signed.get("signId"));
        assertSigned("SHA256withRSA", signed, "a", "b");
        // APP_ID is emptied first so the assertion after the call shows that the call wrote
        // SignetSteps.APP_ID back.
        AppConfig.putString(app.app, "APP_ID", "");
        Map<String, Object> typed = answer(SDK2, "signDataAndReturnPin", null, SignetSteps.PIN, msspId, steps.addJob(msspId, "SHA256withRSA", "c"));
        assertEquals(SignetSteps.APP_ID, AppConfig.getString(app.app, "APP_ID"));
        // signDataAndReturnPin hands back the PIN that was typed, here SignetSteps.PIN.
        assertEquals(SignetSteps.PIN, typed.get("pin"));
        assertSigned("SHA256withRSA", typed, "c");
        Map<String, String> item = new HashMap<>();
        item.put("data", b64("order 25"));
        // addsigndatajob signs Base64 items given by the caller; it runs once with a group name
        // and once with null, and both must sign the decoded text.
        assertSigned("SM3withSM2", answer(SDK1, "addsigndatajob", null, SignetSteps.PIN, msspId, "SM2", "CLEAR_DATA", "SIGN", "orders", List.of(item)), "order 25");
        assertSigned("SM3withSM2", answer(SDK1, "addsigndatajob", null, SignetSteps.PIN, msspId, "SM2", "CLEAR_DATA", "SIGN", null, List.of(item)), "order 25");

        // A document job on the server; signDocuInit signs it with the seal image SEALPNG, after
        // which getDocuInfo reports status 1, the document URL and that image as a PNG data URI.
        String docuId = (String) steps.post("biz/adddocu", "{\"msspID\":\"" + msspId + "\",\"algoPolicy\":\"SHA256withRSA\",\"docuURL\":\"https://docs.example/c25.pdf\","
                + "\"location\":\"[{page:1}]\",\"data\":\"" + b64("contract 25") + "\"}").get("docuID");
        assertSigned("SHA256withRSA", answer(SDK1, "signDocuInit", null, SignetSteps.PIN, msspId, docuId, "SEALPNG"), "contract 25");
        Map<String, Object> info = answer(SDK2, "getDocuInfo", null, null, msspId, docuId);
        assertEquals("1", info.get("docuStatus"));
        assertEquals("https://docs.example/c25.pdf", info.get("docuURL"));
        assertEquals("data:image/png;base64,SEALPNG", info.get("persionSingImage"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fingerprintSealsAndBoundDevices() throws Exception {
        String msspId = steps.newUser("13900000026", ",\"enterOrg\":\"ACME Ltd\"");
        // One enrolled fingerprint on the shadow FingerprintManager lets enableFingerSign go
        // through.
        app.device("fingerprint", "enrolled");
        assertEquals("0000", answer(SDK1, "enableFingerSign", null, SignetSteps.PIN, msspId).get("status"));
        Map<String, Object> off = answer(SDK2, "disableFingerSign", null, SignetSteps.PIN, msspId);
        assertEquals("setFingerCallBack", off.get("callBackType"));
        assertEquals("0000", off.get("status"));

        // A seal added on the server for the enterprise user; its imageID is expected first in
        // getEnterpriseSeal's list and its image comes back as a data URI.
        String imageId = (String) steps.post("biz/addseal", "{\"msspID\":\"" + msspId + "\",\"name\":\"Contract seal\",\"image\":\"PNG1\"}").get("imageID");
        Map<String, Object> seals = answer(SDK2, "getEnterpriseSeal", null, null, msspId);
        assertEquals("ACME Ltd", seals.get("enterpriseName"));
        assertEquals(imageId, ((List<Map<?, ?>>) seals.get("enterpriseSeal")).get(0).get("imageID"));
        assertEquals("data:image/png;base64,PNG1", answer(SDK1, "getEnterpriseSealImage", null, null, msspId, imageId).get("enterpriseImage"));

        // The device id registration bound; deleting that id leaves nothing bound, so the next
        // list call ends in errCode 0x81200003.
        String device = DeviceIdUtil.getDeviceId(app.app);
        assertTrue(((String) answer(SDK1, "getBindDeviceList", null, null, msspId).get("deviceList")).contains(device));
        assertEquals("0000", answer(SDK1, "deleteBindDevice", null, null, msspId, device).get("status"));
        assertEquals("0x81200003", answer(SDK1, "getBindDeviceList", null, null, msspId).get("errCode"));
    }

    @Test
    public void synchronousCallsReturnTheirValueAndSdk2BroadcastsIt() throws Exception {
        String msspId = steps.newUser("13900000027", "");
        // Synchronous calls give their value straight back from SignetCaller.call with no answer
        // wait; SDK2 also broadcasts it, which lands in app.last.
        assertTrue(((Map<?, ?>) SignetCaller.call(app, System.out, SDK1, "getUserList")).containsKey(msspId));
        Map<?, ?> certs = (Map<?, ?>) SignetCaller.call(app, System.out, SDK2, "getUserCert", msspId, "RSA_SIGN_CERT");
        assertEquals("getUserCertCallBack", ((Map<?, ?>) app.last).get("callBackType"));
        // The first certificate in the map is taken; analyzeCert's text must name the msspID.
        String cert = (String) certs.values().iterator().next();
        assertTrue(SignetCaller.call(app, System.out, SDK1, "analyzeCert", cert).toString().contains(msspId));
        assertEquals(DeviceIdUtil.getDeviceId(app.app), SignetCaller.call(app, System.out, SDK2, "getDeviceId"));
        assertEquals("0000", ((Map<?, ?>) app.last).get("status"));
        // After clearCert the user no longer appears in getUserList.
        SignetCaller.call(app, System.out, SDK2, "clearCert", msspId);
        assertEquals("clearCertCallBack", ((Map<?, ?>) app.last).get("callBackType"));
        assertFalse(((Map<?, ?>) SignetCaller.call(app, System.out, SDK1, "getUserList")).containsKey(msspId));
    }

    @Test
    public void enterpriseAndEmptyIdsAreRefusedWithAToastAloneAndTheAppIdIsWrittenOnlyWhenEmpty() throws Exception {
        // With APP_ID empty the refused call still writes SignetSteps.APP_ID; once APP99 is set,
        // the later refused calls leave it as it is.
        AppConfig.putString(app.app, "APP_ID", "");
        int answers = SignetCaller.answers.size();
        // An ENA_ id with a seal image is refused with a toast alone: no answer is added and no
        // page opens.
        SignetCaller.call(app, System.out, SDK1, "signDocuInit", "ENA_0000000028", "D1", "SEALPNG");
        assertEquals("企业用户不支持带图片签署文档", ShadowToast.getTextOfLatestToast());
        assertEquals(SignetSteps.APP_ID, AppConfig.getString(app.app, "APP_ID"));
        AppConfig.putString(app.app, "APP_ID", "APP99");
        // getSignImage for the same id returns an empty string, and an empty id for clearCert is
        // refused with another toast.
        assertEquals("", SignetCaller.call(app, System.out, SDK2, "getSignImage", "ENA_0000000028"));
        SignetCaller.call(app, System.out, SDK2, "clearCert", "");
        assertEquals("请传入正确的用户唯一标识", ShadowToast.getTextOfLatestToast());
        // Posted work runs first, so a late answer or toast would still be counted.
        app.settle();
        assertEquals(answers, SignetCaller.answers.size());
        // Three toasts, one for each refused call, no new answer, and the caller activity still on
        // top.
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(app.top() instanceof SignetCaller);
        assertEquals("APP99", AppConfig.getString(app.app, "APP_ID"));
    }

    @Test
    public void codesMapAsTheFacadesMapThem() throws Exception {
        // A signData call for a user and job that don't exist maps to E0003 with no PIN step.
        assertEquals("E0003", answer(SDK1, "signData", null, null, "MSSP0000000029", "SDG_1").get("status"));

        SignetCaller.call(app, System.out, SDK2, "register", steps.addUser("13900000029", "").get("activeCode"));
        // Waits until the register page's WebView has loaded before pressing back on it.
        steps.until(() -> AppRunner.pageShown(app.top()), null, null);
        // Counted once: this wait expects one more answer, and the qrLogin wait below expects
        // before + 1.
        int before = SignetCaller.answers.size();
        app.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        steps.until(() -> SignetCaller.answers.size() > before, null, null);
        assertEquals("E0006", ((Map<?, ?>) app.last).get("status"));

        // READ_PHONE_STATE denied, so qrLogin asks for it; tapping Deny answers the request and
        // the facade reports E0008.
        shadowOf(app.app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SignetCaller.call(app, System.out, SDK1, "qrLogin", "QR29");
        app.tap("Deny");
        steps.until(() -> SignetCaller.answers.size() > before + 1, null, null);
        assertEquals("E0008", ((Map<?, ?>) app.last).get("status"));

        Activity caller = app.top();
        SignetBaseResult noFinger = new SignetBaseResult();
        noFinger.setErrCode("0x14200004");
        // The callback is built directly with errCode 0x14200004, so the mapping to E0009 is
        // checked without any fingerprint screen.
        new SetFingerResultCallBack(SignetSDKInstance.getInstance(SignetSteps.APP_ID), caller, "M", SetFingerOperType.ENABLE_FINGER, caller).onSetFingerResult(noFinger);
        assertEquals("E0009", ((Map<?, ?>) app.last).get("status"));

    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void selfRegistrationThroughSdk2BroadcastsTheRegisteredUserReadFromTheCard() throws Exception {
        // Camera permission granted up front; the card photo made by SignetSteps.card is fed to
        // the camera screen, then the confirm and phone pages are driven and the user activated.
        shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA);
        SignetCoreApi.setShowPrivacyMode(app.app, 1);
        int before = SignetCaller.answers.size();
        SignetCaller.call(app, System.out, SDK2, "selfRegisterandBackUserInfo");
        steps.camera(SignetSteps.card("钱七", "110101198001015630").getPath());
        app.page("confirm", "{\"operType\":\"idcard\"}");
        app.page("phone", "{\"operType\":\"selfreg\",\"data\":\"13900000030\"}");
        steps.activate("13900000030");
        steps.until(() -> SignetCaller.answers.size() > before, null, null);
        Map<?, ?> registered = (Map<?, ?>) app.last;
        // The broadcast carries the name, card number and phone taken during self-registration,
        // and the server stores the same name for the new msspID.
        assertEquals("selfRegInfoCallBack", registered.get("callBackType"));
        assertEquals("0000", registered.get("status"));
        assertEquals("钱七", registered.get("userName"));
        assertEquals("110101198001015630", registered.get("userIdCardNumber"));
        assertEquals("13900000030", registered.get("userPhoneNumber"));
        assertEquals("钱七", steps.post("biz/user", "{\"msspID\":\"" + registered.get("msspID") + "\"}").get("userName"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void handWritingOnThePadComesBackAsTheSealImage() throws Exception {
        String msspId = steps.newUser("13900000031", "");
        SignetCoreApi.setShowPrivacyMode(app.app, 1);
        int before = SignetCaller.answers.size();
        SignetCaller.call(app, System.out, SDK1, "setHandWriting", msspId);
        // The pad opens as SealPadActivity; one stroke is drawn and 确定 tapped.
        assertTrue(app.waitFor(() -> app.top() instanceof SealPadActivity, 10000));
        app.draw("40,120 90,60 140,140");
        app.tap("确定");
        steps.until(() -> SignetCaller.answers.size() > before, null, null);
        Map<?, ?> written = (Map<?, ?>) app.last;
        assertEquals("0000", written.get("status"));
        // imgCode must equal the signImage the server now holds for the user.
        assertEquals(steps.post("biz/user", "{\"msspID\":\"" + msspId + "\"}").get("signImage"), written.get("imgCode"));
    }
}
