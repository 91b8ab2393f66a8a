/*
 * Runs the Signet core's operations end to end. Each test builds the callback for one operation
 * and hands it to SignetSteps.run, or straight to SignetCoreApi.useCoreFunc. run also gets a phone
 * number and a PIN to answer the screens the operation opens, either null when none is needed.
 * Every callback stores its result in the shared steps.result, which run hands back and the test
 * checks. Users, jobs, documents, seals and auth codes are first made on the MSSP server through
 * SignetSteps, and signatures are checked with SignetSteps.verifies against the certificate the
 * result returns.
 */
package cn.org.bjca.signet.component.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.DocuInfoResult;
import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataPinResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.callback.DocuInfoCallBack;
import cn.org.bjca.signet.component.core.callback.SetFingerCallBack;
import cn.org.bjca.signet.component.core.callback.LoginCallBack;
import cn.org.bjca.signet.component.core.callback.SignDataBackPinCallBack;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;
import cn.org.bjca.signet.component.core.callback.SignDataWithPinCallBack;
import cn.org.bjca.signet.component.core.enums.AlgoPolicy;
import cn.org.bjca.signet.component.core.enums.DataType;
import cn.org.bjca.signet.component.core.enums.SetFingerOperType;
import cn.org.bjca.signet.component.core.enums.SignType;
import cn.org.bjca.signet.component.core.bean.results.BindDeviceListResult;
import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealBaseInfo;
import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealImg;
import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealTotalInfo;
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.callback.DeleteDeviceCallBack;
import cn.org.bjca.signet.component.core.callback.EnterpriseSealBaseCallBack;
import cn.org.bjca.signet.component.core.callback.EnterpriseSealImgCallBack;
import cn.org.bjca.signet.component.core.callback.EnterpriseSealTotalCallBack;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.callback.GetDeviceListCallBack;
import cn.org.bjca.signet.component.core.enums.IdCardType;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.DeviceIdUtil;
import cn.org.bjca.signet.component.core.bean.results.OfflineSignResult;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.enums.RegisterType;
import cn.org.bjca.wcert.ywq.AppRunner;
import cn.org.bjca.wcert.ywq.KilledProcess;
import cn.org.bjca.wcert.ywq.SignetSteps;

import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The Signet core's operations from their callbacks through SignetCoreApi.useCoreFunc, against the MSSP stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KilledProcess.class)
public class SignetCoreJobsTest {
    /**
     * Built fresh before every test; its app and its result slot are shared by all the helpers
     * below.
     */
    private SignetSteps steps;
    private AppRunner app;

    @Before
    public void start() throws Exception {
        steps = new SignetSteps();
        app = steps.app;
    }

    /**
     * Checks that there is one signature per text, in order, and that each verifies under cert
     * with algo over that text's UTF-8 bytes.
     */
    private static void assertSigned(String algo, String cert, List<SignDataInfos> infos, String... texts) throws Exception {
        assertEquals(texts.length, infos.size());
        for (int i = 0; i < texts.length; i++) {
            assertTrue(SignetSteps.verifies(algo, cert, texts[i].getBytes("UTF-8"), infos.get(i).getSignature()));
        }
    }

    @Test
    public void loginSignsTheJobWithTheSm2KeyAndGivesTheCertificate() throws Exception {
        // newUser makes a user with this phone and returns its msspId; its second argument adds
        // JSON fields and starts with a comma when not empty.
        String msspId = steps.newUser("13900000011", "");
        // addJob puts a sign job for the given texts on the server and returns the job's id.
        String job = steps.addJob(msspId, "SM3withSM2", "login 11");
        LoginResult result = steps.run(new LoginCallBack(app.top(), msspId, job) {
            @Override
            public void onLoginResult(LoginResult login) {
                steps.result = login;
            }
        }, null, SignetSteps.PIN);
        // 0x00000000 is the code that every successful result in these tests carries.
        assertEquals("0x00000000", result.getErrCode());
        assertSigned("SM3withSM2", result.getCert(), result.getSignDataInfos(), "login 11");
    }

    /** A headless sign (the caller's PIN, no screen), its result handed back on a worker thread. */
    private SignDataPinResult headless(String msspId, String job) {
        // Cleared first so that the wait below can't pick up a previous result.
        steps.result = null;
        // The PIN is given in the callback itself, so no PIN screen opens; the result arrives
        // later on a worker thread, hence the wait of up to 20 seconds.
        SignetCoreApi.useCoreFunc(new SignDataWithPinCallBack(app.top(), msspId, job, SignetSteps.PIN) {
            @Override
            public void onSignDataPinResult(SignDataPinResult result) {
                steps.result = result;
            }
        });
        assertTrue(app.waitFor(() -> steps.result != null, 20000));
        return (SignDataPinResult) steps.result;
    }

    @Test
    public void signBackPinGivesTheTypedPinAndSignWithPinNeedsNoScreenButAllItsParameters() throws Exception {
        String msspId = steps.newUser("13900000012", "");
        // SignDataBackPinCallBack signs two texts after the PIN screen and hands back the typed
        // PIN along with the signatures.
        SignDataPinResult typed = steps.run(new SignDataBackPinCallBack(app.top(), msspId, steps.addJob(msspId, "SHA256withRSA", "a", "b")) {
            @Override
            public void onSignDataPinResult(SignDataPinResult result) {
                steps.result = result;
            }
        }, null, SignetSteps.PIN);
        assertEquals(SignetSteps.PIN, typed.getPin());
        assertSigned("SHA256withRSA", typed.getCert(), typed.getSignDataInfos(), "a", "b");

        // The window count taken before the headless signs must match the count after them,
        // showing that they open no screen.
        int windows = AppRunner.windows().size();
        // An empty msspId answers 0x12200001.
        assertEquals("0x12200001", headless("", "SDG_1").getErrCode());
        SignDataPinResult headless = headless(msspId, steps.addJob(msspId, "SM3withSM2", "c"));
        assertEquals(windows, AppRunner.windows().size());
        assertEquals("0x00000000", headless.getErrCode());
        assertSigned("SM3withSM2", headless.getCert(), headless.getSignDataInfos(), "c");

        // A local HTTP server on a free port that answers every path with an empty JSON object.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            // The declared length 2 matches the two bytes of {}.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes("UTF-8"));
            exchange.close();
        });
        bare.start();
        // Pointing SERV_URL at that server gives the sign a well-formed but empty reply, which
        // answers 0x12200000.
        AppConfig.putString(app.app, "SERV_URL", "http://127.0.0.1:" + bare.getAddress().getPort() + "/MSSPServer/");
        assertEquals("0x12200000", headless(msspId, "SDG_1").getErrCode());
        // stop(0) closes the server without waiting for open exchanges.
        bare.stop(0);
    }

    @Test
    public void phoneAddedJobAndDocumentAreSignedThenTheDocumentShowsItsStatusUrlLocationsAndSeal() throws Exception {
        String msspId = steps.newUser("13900000013", "");
        List<SignDataInfos> items = new ArrayList<>();
        for (String text : new String[]{"order 1", "order 2"}) {
            SignDataInfos item = new SignDataInfos();
            // Each item carries its text as Base64 with NO_WRAP, so no line breaks are added.
            item.setData(Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP));
            items.add(item);
        }
        // Signs the list built on the phone as clear data with SM3withSM2; the answer has one
        // signature per item, in order.
        SignDataResult added = steps.run(new SignDataCallBack(app.top(), msspId, AlgoPolicy.SM3withSM2, DataType.CLEAR_DATA, SignType.SIGN, "orders", items) {
            @Override
            public void onSignDataResult(SignDataResult result) {
                steps.result = result;
            }
        }, null, SignetSteps.PIN);
        assertEquals("0x00000000", added.getErrCode());
        assertSigned("SM3withSM2", added.getCert(), added.getSignDataInfos(), "order 1", "order 2");

        // Adds a document on the server with a URL, a location string and its content in Base64;
        // the location comes back unchanged in the document info.
        String docuId = (String) steps.post("biz/adddocu", "{\"msspID\":\"" + msspId + "\",\"algoPolicy\":\"SHA256withRSA\",\"docuURL\":\"https://docs.example/c1.pdf\","
                + "\"location\":\"[{page:1,x:100,y:200}]\",\"data\":\"" + Base64.encodeToString("contract c1".getBytes("UTF-8"), Base64.NO_WRAP) + "\"}").get("docuID");
        // Signs the document by id, passing SEALPNG as the seal image that the document info later
        // reports.
        SignDataResult document = steps.run(new SignDataCallBack(app.top(), msspId, docuId, "SEALPNG") {
            @Override
            public void onSignDataResult(SignDataResult result) {
                steps.result = result;
            }
        }, null, SignetSteps.PIN);
        assertSigned("SHA256withRSA", document.getCert(), document.getSignDataInfos(), "contract c1");
        // Reading document info needs neither a phone nor a PIN, so both are null.
        DocuInfoResult info = steps.run(new DocuInfoCallBack(app.top(), msspId, docuId) {
            @Override
            public void onGetDocuInfo(DocuInfoResult result) {
                steps.result = result;
            }
        }, null, null);
        // After signing, the status is "1", and the URL, the location and the seal are reported as
        // they were given.
        assertEquals("1", info.getDocuStatus());
        assertEquals("https://docs.example/c1.pdf", info.getDocuURL());
        assertEquals("[{page:1,x:100,y:200}]", info.getLocation());
        assertEquals("SEALPNG", info.getPersionSingImage());
    }

    /**
     * Turns fingerprint signing on or off; run is given the PIN, which the change asks for.
     */
    private SignetBaseResult setFinger(String msspId, SetFingerOperType type) throws Exception {
        return steps.run(new SetFingerCallBack(app.top(), msspId, type) {
            @Override
            public void onSetFingerResult(SignetBaseResult result) {
                steps.result = result;
            }
        }, null, SignetSteps.PIN);
    }

    /**
     * Builds a sign callback without running it and clears steps.result first, so that steps.until
     * can wait for this result.
     */
    private SignDataCallBack sign(String msspId, String job) {
        steps.result = null;
        return new SignDataCallBack(app.top(), msspId, job) {
            @Override
            public void onSignDataResult(SignDataResult result) {
                steps.result = result;
            }
        };
    }

    @Test
    public void fingerprintTakesThePlaceOfThePinUntilDisabledAndNeedsOneEnrolled() throws Exception {
        String msspId = steps.newUser("13900000014", "");
        app.device("fingerprint", "none");
        // With no fingerprint enrolled, enabling answers 0x14200007; after enrolling, the same
        // call succeeds.
        assertEquals("0x14200007", setFinger(msspId, SetFingerOperType.ENABLE_FINGER).getErrCode());
        app.device("fingerprint", "enrolled");
        assertEquals("0x00000000", setFinger(msspId, SetFingerOperType.ENABLE_FINGER).getErrCode());

        // Started straight through useCoreFunc so the test can answer the fingerprint prompt
        // itself.
        SignetCoreApi.useCoreFunc(sign(msspId, steps.addJob(msspId, "SHA256withRSA", "by finger")));
        // Waits for the prompt with no phone or PIN to type; the later wait passes the PIN
        // instead.
        steps.until(() -> steps.shows("请验证已录入的指纹"), null, null);
        app.device("fingerprint", "match");
        steps.until(() -> steps.result != null, null, null);
        assertSigned("SHA256withRSA", ((SignDataResult) steps.result).getCert(), ((SignDataResult) steps.result).getSignDataInfos(), "by finger");

        // Once fingerprint signing is disabled, the next sign goes back to the PIN screen, which
        // is answered by the PIN given to until.
        assertEquals("0x00000000", setFinger(msspId, SetFingerOperType.DISABLE_FINGER).getErrCode());
        SignetCoreApi.useCoreFunc(sign(msspId, steps.addJob(msspId, "SHA256withRSA", "by pin")));
        steps.until(() -> steps.result != null, null, SignetSteps.PIN);
        assertEquals("0x00000000", ((SignDataResult) steps.result).getErrCode());
    }

    @Test
    public void fingerprintIsUnsupportedOnAPhoneWithoutTheFingerprintService() throws Exception {
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        // Without the fingerprint service, enabling answers 0x14200004 even for an msspId that was
        // never made on the server.
        assertEquals("0x14200004", setFinger("MSSP0000000001", SetFingerOperType.ENABLE_FINGER).getErrCode());
    }

    @Test
    public void enterpriseSealsGiveTheEnterprisesNameItsSealsAndAnImage() throws Exception {
        // The enterprise name goes in as an extra user field; two seals are added, and the total
        // info lists them in the order added, so index 1 is the second seal.
        String msspId = steps.newUser("13900000015", ",\"enterOrg\":\"ACME Ltd\"");
        String imageId = (String) steps.post("biz/addseal", "{\"msspID\":\"" + msspId + "\",\"name\":\"Contract seal\",\"image\":\"PNG1\"}").get("imageID");
        steps.post("biz/addseal", "{\"msspID\":\"" + msspId + "\",\"name\":\"Finance seal\",\"image\":\"PNG2\"}");
        EnterpriseSealTotalInfo total = steps.run(new EnterpriseSealTotalCallBack(app.top(), msspId) {
            @Override
            public void onEnterpriseSealTotal(EnterpriseSealTotalInfo result) {
                steps.result = result;
            }
        }, null, null);
        assertEquals("ACME Ltd", total.getEnterPriseResultInfo().getGongsiname());
        assertEquals("Finance seal", total.getEnterPriseResultInfo().getValue().get(1).getName());
        assertEquals("PNG2", total.getEnterPriseResultInfo().getValue().get(1).getImgurl());
        // The base info lists seal ids with the first seal added at index 0; that seal's image is
        // then fetched by its id.
        EnterpriseSealBaseInfo base = steps.run(new EnterpriseSealBaseCallBack(app.top(), msspId) {
            @Override
            public void onGetEnterpriseSealBase(EnterpriseSealBaseInfo result) {
                steps.result = result;
            }
        }, null, null);
        assertEquals("ACME Ltd", base.getEnterpriseName());
        assertEquals(imageId, base.getList().get(0).getImageID());
        EnterpriseSealImg image = steps.run(new EnterpriseSealImgCallBack(app.top(), msspId, imageId) {
            @Override
            public void onGetEnterpriseSealImgResult(EnterpriseSealImg result) {
                steps.result = result;
            }
        }, null, null);
        assertEquals("PNG1", image.getEnterpriseImage());
    }

    /**
     * Fetches the bound devices as one string, so callers test membership with contains; it fails
     * the test unless the list call succeeds.
     */
    private String devices(String msspId) throws Exception {
        BindDeviceListResult list = steps.run(new GetDeviceListCallBack(app.top(), msspId) {
            @Override
            public void onGetDeviceList(BindDeviceListResult result) {
                steps.result = result;
            }
        }, null, null);
        assertEquals("0x00000000", list.getErrCode());
        return list.getDeviceList();
    }

    @Test
    public void deviceListHasEachActivatedPhoneUntilOneIsDeleted() throws Exception {
        // The user gets an ID card so that a second phone can later find the user back by name and
        // card number.
        String person = ",\"cardType\":\"SF\",\"cardNumber\":\"110101199001010017\"";
        String msspId = steps.newUser("13900000016", person);
        // The id of the first phone, on which newUser set up the user.
        String first = DeviceIdUtil.getDeviceId(app.app);
        // Overwriting SIGNET_DEVICE_ID makes the same app act as a second phone.
        AppConfig.putString(app.app, "SIGNET_DEVICE_ID", "PHONE-B");
        // Finding the user back from the second phone, with the PIN in the callback and the phone
        // number for the SMS, binds it as another device.
        FindBackUserResult found = steps.run(new FindBackUserCallBack(app.top(), "Li Si", "110101199001010017", IdCardType.SF, SignetSteps.PIN) {
            @Override
            public void onFindBackResult(FindBackUserResult result) {
                steps.result = result;
            }
        }, "13900000016", null);
        assertEquals(msspId, found.getMsspID());
        // Both phones appear in the list until the first one is deleted by its device id.
        assertTrue(devices(msspId).contains(first));
        assertTrue(devices(msspId).contains("PHONE-B"));
        SignetBaseResult deleted = steps.run(new DeleteDeviceCallBack(app.top(), msspId, first) {
            @Override
            public void onDeleteDevice(SignetBaseResult result) {
                steps.result = result;
            }
        }, null, null);
        assertEquals("0x00000000", deleted.getErrCode());
        assertFalse(devices(msspId).contains(first));
    }

    /**
     * Runs a registration that types the PIN when asked and gives the phone for the SMS, or null
     * where the flow ends before any SMS screen.
     */
    private RegisterResult register(RegisterCallBack callBack, String mobile) throws Exception {
        return steps.run(callBack, mobile, SignetSteps.PIN);
    }

    /**
     * Finds a user back by name and SF card number, typing the PIN when asked.
     */
    private FindBackUserResult findBack(String name, String cardNumber, String mobile) throws Exception {
        return steps.run(new FindBackUserCallBack(app.top(), name, cardNumber, IdCardType.SF) {
            @Override
            public void onFindBackResult(FindBackUserResult result) {
                steps.result = result;
            }
        }, mobile, SignetSteps.PIN);
    }

    /**
     * A registration by an auth code that the server issued and the caller's userId.
     */
    private RegisterCallBack registerCallBack(String code, String userId) {
        return new RegisterCallBack(app.top(), code, userId) {
            @Override
            public void onRegisterResult(RegisterResult result) {
                steps.result = result;
            }
        };
    }

    @Test
    public void authCodeAndIdCardRegisterKnownUsersAndRefuseOthers() throws Exception {
        // addUser only makes the user on the server, and biz/authcode issues a code for it tied to
        // U17; the phone gets the certificate through the registration below, which hasCert then
        // confirms.
        String msspId = (String) steps.addUser("13900000017", "").get("msspID");
        String authCode = (String) steps.post("biz/authcode", "{\"msspID\":\"" + msspId + "\",\"userId\":\"U17\"}").get("authCode");
        // A code the server didn't issue answers 0x8120000A, with no phone given.
        assertEquals("0x8120000A", register(registerCallBack("00000000", "U17"), null).getErrCode());
        // The issued code with the same userId registers the user and stores its certificate on
        // the phone.
        RegisterResult anonymous = register(registerCallBack(authCode, "U17"), "13900000017");
        assertEquals("0x00000000", anonymous.getErrCode());
        assertEquals(msspId, anonymous.getMsspID());
        assertTrue(CoreDataManager.getInstance(app.app).hasCert(msspId));

        String person = (String) steps.addUser("13900000018", ",\"cardType\":\"SF\",\"cardNumber\":\"110101199001010018\"").get("msspID");
        // A card number that doesn't match answers 0x8120000B.
        assertEquals("0x8120000B", findBack("Li Si", "110101199001010099", null).getErrCode());
        FindBackUserResult found = findBack("Li Si", "110101199001010018", "13900000018");
        assertEquals(person, found.getMsspID());
        assertTrue(CoreDataManager.getInstance(app.app).hasCert(person));
    }

    @Test
    public void offlineCertificateAfterThePinCheckThenLocalSignVerifiesUnderIt() throws Exception {
        String msspId = steps.newUser("13900000019", "");
        // Offline registration of a user that newUser already made answers with success, and the
        // signs below then carry a local result.
        RegisterResult offline = register(new RegisterCallBack(app.top(), msspId, RegisterType.OFFLINE) {
            @Override
            public void onRegisterResult(RegisterResult result) {
                steps.result = result;
            }
        }, null);
        assertEquals("0x00000000", offline.getErrCode());
        // Signs the same text twice, first with SignetSteps.PIN and then with 654321, which
        // answers 0x12100000.
        String[] pins = {SignetSteps.PIN, "654321"};
        SignDataResult[] signed = new SignDataResult[2];
        for (int i = 0; i < 2; i++) {
            signed[i] = steps.run(new SignDataCallBack(app.top(), msspId, AlgoPolicy.SM3withSM2, DataType.CLEAR_DATA, SignType.SIGN, "offline 19") {
                @Override
                public void onSignDataResult(SignDataResult result) {
                    steps.result = result;
                }
            }, null, pins[i]);
        }
        // The first sign carries an offline result: its signature verifies under its own
        // certificate, and that certificate verifies under the MSSP server's CA certificate.
        OfflineSignResult local = signed[0].getOfflineSignResult();
        assertTrue(SignetSteps.verifies("SM3withSM2", local.getSignCert(), "offline 19".getBytes("UTF-8"), local.getSignatrue()));
        assertTrue(new X509CertificateHolder(Base64.decode(local.getSignCert(), Base64.NO_WRAP)).isSignatureValid(
                new JcaContentVerifierProviderBuilder().setProvider(new BouncyCastleProvider()).build(AppRunner.mssp().caCert(true))));
        assertEquals("0x12100000", signed[1].getErrCode());
    }
}
