package cn.org.bjca.signet.component.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import cn.org.bjca.mssp.MsspServer;
import cn.org.bjca.signet.component.core.bean.results.LiveCheckResult;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.callback.LiveCheckCallBack;
import cn.org.bjca.signet.component.core.callback.OcrCallBack;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.enums.OcrOperType;
import cn.org.bjca.wcert.ywq.AppRunner;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.CRC32;

/** The Signet plug-ins (QR, ID-card OCR, live check) in their flows, with the camera answered by the start's pick. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignetPluginsTest {
    private static final String APP_ID = "APP12";
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private AppRunner app;
    private int answered;
    private volatile Object result;

    @Before
    public void start() throws Exception {
        app = new AppRunner(System.out);
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SignetToolApi.setSignetAppId(app.app, APP_ID);
        SignetToolApi.setSignetServiceUrl(app.app, app.servers.get("MSSP"));
        SignetCoreApi.setShowPrivacyMode(app.app, 1);
        post("biz/apppolicy", "{\"appId\":\"" + APP_ID + "\",\"appPolicy\":{\"certPolicys\":[{\"certGenType\":\"COORDINATION\",\"algoPolicy\":\"SM2\","
                + "\"signType\":\"SIGN\",\"usePINPolicy\":\"USE_PIN\"}],\"liveCheckAction\":\"blink;nod\",\"mobileLiveCheck\":true}}");
    }

    private Map<?, ?> post(String path, String json) throws Exception {
        return new Gson().fromJson(app.post(app.servers.get("MSSP") + MsspServer.ROOT + path, json), Map.class);
    }

    @SuppressWarnings("unchecked")
    private <T> T result() {
        assertTrue(app.waitFor(() -> result != null, 20000));
        T got = (T) result;
        result = null;
        return got;
    }

    /** Answers the camera screen that the plug-in opens next with FILE (or "cancel"). */
    private void camera(String file) throws Exception {
        assertTrue(app.waitFor(() -> app.opened.size() > answered, 10000));
        answered = app.opened.size();
        app.pick(file);
    }

    private File picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return AppRunner.png(dir.newFile(name), bitmap);
    }

    /** A photo of an ID card: a PNG whose iTXt chunks hold the fields that the recogniser stand-in reads. */
    private File card(String name, String number) throws Exception {
        File file = picture("card-" + number + ".png", Color.LTGRAY);
        byte[] png = Files.readAllBytes(file.toPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(png, 0, 33);
        for (String[] field : new String[][]{{"name", name}, {"number", number}, {"period", "2020.01.01-2040.01.01"}}) {
            byte[] data = (field[0] + "\0\0\0\0\0" + field[1]).getBytes(StandardCharsets.UTF_8);
            ByteBuffer chunk = ByteBuffer.allocate(data.length + 12).putInt(data.length).put("iTXt".getBytes(StandardCharsets.US_ASCII)).put(data);
            CRC32 crc = new CRC32();
            crc.update(chunk.array(), 4, data.length + 4);
            out.write(chunk.putInt((int) crc.getValue()).array());
        }
        out.write(png, 33, png.length - 33);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    /** The SMS code that the phone got and a PIN, entered on the activation page once it shows. */
    private void activate(String mobile) throws Exception {
        assertTrue(app.waitFor(() -> String.valueOf(AppRunner.pageUrl(app.top())).contains("/active_"), 20000));
        String sms = (String) post("biz/sms", "{\"mobile\":\"" + mobile + "\"}").get("smsCode");
        app.page("activate", "{\"operType\":\"activate\",\"smsCode\":\"" + sms + "\",\"pin\":\"135790\"}");
    }

    private static String base64(File file) throws Exception {
        return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
    }

    private void register() {
        SignetCoreApi.useCoreFunc(new RegisterCallBack(app.top()) {
            @Override
            public void onRegisterResult(RegisterResult registerResult) {
                result = registerResult;
            }
        });
    }

    @Test
    public void scannedRegistrationCodeLeadsToActivationAndACodeInAnotherFormatIsRefused() throws Exception {
        Map<?, ?> user = post("biz/adduser", "{\"appId\":\"" + APP_ID + "\",\"userName\":\"Wang Wu\",\"mobile\":\"13700000001\"}");
        register();
        camera(AppRunner.qr(dir.newFile("register.png"), (String) user.get("qrCode")).getPath());
        camera(picture("face.png", Color.rgb(230, 190, 160)).getPath());
        activate("13700000001");
        RegisterResult registered = result();
        assertEquals("0x00000000", registered.getErrCode());
        assertEquals(user.get("msspID"), registered.getMsspID());
        assertTrue(CoreDataManager.getInstance(app.app).hasCert(registered.getMsspID()));

        register();
        camera(AppRunner.qr(dir.newFile("other.png"), "https://127.0.0.1/not-a-register-code").getPath());
        assertEquals("0x14200008", this.<RegisterResult>result().getErrCode());
    }

    @Test
    public void idCardIsRecognisedOrRefusedAsUnreadable() throws Exception {
        for (int i = 0; i < 2; i++) {
            SignetCoreApi.useCoreFunc(new OcrCallBack(app.top(), OcrOperType.GET_INFO) {
                @Override
                public void onOcrResult(Map<String, String> resultMap) {
                    result = resultMap;
                }
            });
            camera((i == 0 ? card("赵六", "110101199001011234") : picture("blank.png", Color.WHITE)).getPath());
            Map<String, String> read = result();
            assertEquals(i == 0 ? "0x00000000" : "0x12200000", read.get("ERR_CODE"));
            assertEquals(i == 0 ? "赵六" : null, read.get("USER_NAME"));
            assertEquals(i == 0 ? "110101199001011234" : null, read.get("USER_ID_CARD_NUMBER"));
            assertEquals(i == 0 ? "2020.01.01-2040.01.01" : null, read.get("USER_ID_CARD_PERIOD"));
        }
    }

    @Test
    public void selfRegistrationTakesTheCardThePhoneNumberTheFaceAndTheSmsCode() throws Exception {
        SignetCoreApi.useCoreFunc(new OcrCallBack(app.top(), OcrOperType.REGISTER_BACKINFO) {
            @Override
            public void onOcrResult(Map<String, String> resultMap) {
                result = resultMap;
            }
        });
        File card = card("钱七", "110101198001015678"), face = picture("face.png", Color.rgb(230, 190, 160));
        camera(card.getPath());
        app.page("confirm", "{\"operType\":\"idcard\"}");
        app.page("phone", "{\"operType\":\"selfreg\",\"data\":\"13700000002\"}");
        camera(face.getPath());
        activate("13700000002");
        Map<String, String> registered = result();
        assertEquals("0x00000000", registered.get("ERR_CODE"));
        assertEquals("13700000002", registered.get("USER_MOBILE"));
        assertEquals("钱七", registered.get("USER_NAME"));
        assertEquals("110101198001015678", registered.get("USER_ID_CARD_NUMBER"));
        Map<?, ?> kept = post("biz/user", "{\"msspID\":\"" + registered.get("USER_MSSPID") + "\"}");
        assertEquals("钱七", kept.get("userName"));
        assertEquals(base64(card), kept.get("idCardImage"));
        assertEquals(base64(face), kept.get("face"));
        assertTrue(CoreDataManager.getInstance(app.app).hasCert(registered.get("USER_MSSPID")));
    }

    @Test
    public void liveCheckGivesTheFaceOrTheCancelCode() throws Exception {
        File face = picture("face.png", Color.rgb(230, 190, 160));
        for (String answer : new String[]{face.getPath(), "cancel"}) {
            SignetCoreApi.useCoreFunc(new LiveCheckCallBack(app.top(), 2) {
                @Override
                public void onLiveCheckResult(LiveCheckResult liveCheckResult) {
                    result = liveCheckResult;
                }
            });
            camera(answer);
            LiveCheckResult checked = result();
            assertEquals(answer.equals("cancel") ? "0x11000001" : "0x00000000", checked.getErrCode());
            assertEquals(answer.equals("cancel") ? null : base64(face), checked.getLiveCheckImg());
        }
    }
}
