/*
 * Drives the Signet SDK end to end for a test. The constructor resets the SDK's database singleton
 * and in-progress flag, creates an AppRunner and points the app at the MSSP server under APP_ID.
 * post, and the helpers built on it (addUser, enterSms, activate, addJob), talk to that server as
 * a business system would. run starts an operation through useCoreFunc, and until plays the user
 * until the operation's callback sets result. register and newUser chain these steps into a
 * registered user, and verifies checks a signature against a certificate.
 */
package cn.org.bjca.wcert.ywq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;

import cn.org.bjca.mssp.MsspServer;
import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;
import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;
import cn.org.bjca.signet.component.core.config.SignetConfig;
import cn.org.bjca.signet.component.core.db.SignetDbHelper;
import cn.org.bjca.signet.component.core.enums.RegisterType;

import com.google.gson.Gson;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Signature;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

/**
 * A test's steps on the Signet SDK against the MSSP stand-in: the business system's posts, an operation run to its
 * result through the privacy policy, the activation page's SMS code and the PIN keyboard, and a signature checked
 * under its certificate.
 */
public class SignetSteps {
    public static final String APP_ID = "APP07";
    public static final String PIN = "135790";
    public final AppRunner app;
    public final String mssp;
    /** What the running operation's callback handed back. */
    public volatile Object result;
    /**
     * The number of camera or gallery screens that camera has already answered; it is compared
     * with app.opened to wait for the next one.
     */
    private int answered;

    public SignetSteps() throws Exception {
        // The SDK's database helper is a static singleton. Closing it and setting it to null makes
        // the SDK create a new one for this test's app instead of reusing one bound to an earlier
        // test.
        Field instance = SignetDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((SignetDbHelper) instance.get(null)).close();
        instance.set(null, null);
        // a new app has no operation in progress, whatever a test before it left unfinished
        SignetConfig.coreFuncUsed = false;
        app = new AppRunner(System.out);
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mssp = app.servers.get("MSSP");
        // APP_ID goes into servers before any call, because SignetCaller passes that entry to
        // getInstance; the app id is set on the module before the service URL.
        app.servers.put("APP_ID", APP_ID);
        app.call("XBYSignSDKModule", "setSignetAppId", APP_ID);
        app.call("XBYSignSDKModule", "setSignetServiceUrl", mssp);
    }

    public Map<?, ?> post(String path, String json) throws Exception {
        // The URL is the server base, then MsspServer.ROOT, then path. Gson parses the reply into
        // a Map, so JSON numbers come back as Double and nested objects come back as maps.
        return new Gson().fromJson(app.post(mssp + MsspServer.ROOT + path, json), Map.class);
    }

    /** A user that a business system created on the stand-in ({msspID, activeCode}); more: further JSON fields. */
    public Map<?, ?> addUser(String mobile, String more) throws Exception {
        // more is pasted right after the mobile field, so it must be empty or begin with a comma,
        // as in ,"key":"value".
        return post("biz/adduser", "{\"appId\":\"" + APP_ID + "\",\"userName\":\"Li Si\",\"mobile\":\"" + mobile + "\"" + more + "}");
    }

    public boolean shows(String text) {
        // Every window is searched, so text on a dialog counts as well as text on the top
        // activity.
        for (View root : AppRunner.windows()) {
            if (AppRunner.find(root, text) != null) return true;
        }
        return false;
    }

    /** The SMS code the phone got, entered on the activation page. */
    public void enterSms(String mobile) throws Exception {
        // The code is fetched from the server's biz/sms for this mobile and submitted to the page
        // as an activate operation, without a PIN.
        app.page("activate", "{\"operType\":\"activate\",\"smsCode\":\"" + post("biz/sms", "{\"mobile\":\"" + mobile + "\"}").get("smsCode") + "\"}");
    }

    /** Runs the app until done, as the user would: allows the privacy policy, enters mobile's SMS code on the page, types pin on the keyboard. */
    public void until(BooleanSupplier done, String mobile, String pin) throws Exception {
        boolean paged = false;
        // There is one overall deadline of 40 s, and each round waits up to 10 s for progress, so
        // a stuck screen ends in the assertion below rather than a hang.
        long end = System.currentTimeMillis() + 40000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The activation page is answered at most once, because paged turns true after the
            // code is entered; a null mobile never answers it.
            boolean page = !paged && mobile != null;
            app.waitFor(() -> done.getAsBoolean() || shows("允许") || shows("请输入密码") || page && AppRunner.pageShown(app.top()), 10000);
            // The checks run in order: the 允许 prompt first, then the PIN keyboard, then the page.
            // The keyboard is typed only when pin is not null, one tap per character followed by
            // 确定.
            if (shows("允许")) {
                app.tap("允许");
            } else if (pin != null && shows("请输入密码")) {
                for (char key : pin.toCharArray()) app.tap(String.valueOf(key));
                app.tap("确定");
            } else if (page && AppRunner.pageShown(app.top())) {
                paged = true;
                enterSms(mobile);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Answers the camera (or gallery) screen that a plug-in opens next with FILE (or "cancel"). */
    public void camera(String file) throws IOException {
        // This waits for a screen beyond those already answered; each call answers one, so two
        // screens need two calls.
        assertTrue(app.waitFor(() -> app.opened.size() > answered, 10000));
        answered = app.opened.size();
        app.pick(file);
    }

    /** A picture of one colour, as a camera would take it. */
    public static File picture(int color) throws IOException {
        // The picture is 86 by 54 pixels, filled with one colour and written as a PNG to a new
        // temp file.
        Bitmap bitmap = Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return AppRunner.png(File.createTempFile("picture", ".png"), bitmap);
    }

    /** A photo of an ID card: a PNG whose iTXt chunks hold the fields that the recogniser stand-in reads. */
    public static File card(String name, String number) throws IOException {
        File file = picture(Color.LTGRAY);
        byte[] png = Files.readAllBytes(file.toPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first 33 bytes of a PNG are its 8-byte signature and the 25-byte IHDR chunk (4
        // length, 4 type, 13 data, 4 CRC), so the new chunks go right after IHDR.
        out.write(png, 0, 33);
        for (String[] field : new String[][]{{"name", name}, {"number", number}, {"period", "2020.01.01-2040.01.01"}}) {
            // iTXt data is the keyword, a zero separator, compression flag 0, compression method
            // 0, an empty language tag and an empty translated keyword each ended by a zero, then
            // the text. For keyword name and text AB that is 4 + 5 + 2 = 11 bytes.
            byte[] data = (field[0] + "\0\0\0\0\0" + field[1]).getBytes(StandardCharsets.UTF_8);
            // The chunk is 12 bytes longer than its data: 4 for the length, 4 for the type and 4
            // for the CRC added below.
            ByteBuffer chunk = ByteBuffer.allocate(data.length + 12).putInt(data.length).put("iTXt".getBytes(StandardCharsets.US_ASCII)).put(data);
            CRC32 crc = new CRC32();
            // The CRC covers the type and the data, starting after the 4 length bytes, as PNG
            // requires.
            crc.update(chunk.array(), 4, data.length + 4);
            out.write(chunk.putInt((int) crc.getValue()).array());
        }
        out.write(png, 33, png.length - 33);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    /** The SMS code that the phone got and the PIN, entered on the activation page once it is on its way. */
    public void activate(String mobile) throws Exception {
        // The wait lasts up to 20 s, until the top activity holds a WebView whose client class has
        // the simple name ActivePageClient.
        assertTrue(app.waitFor(() -> AppRunner.webView(app.top()) != null
                && "ActivePageClient".equals(shadowOf(AppRunner.webView(app.top())).getWebViewClient().getClass().getSimpleName()), 20000));
        String sms = (String) post("biz/sms", "{\"mobile\":\"" + mobile + "\"}").get("smsCode");
        // Unlike enterSms, this submission carries PIN as well as the SMS code.
        app.page("activate", "{\"operType\":\"activate\",\"smsCode\":\"" + sms + "\",\"pin\":\"" + PIN + "\"}");
    }

    /** Starts an operation through useCoreFunc and runs it to its callback's result (which sets {@link #result}). */
    @SuppressWarnings("unchecked")
    public <T> T run(SignetBaseCallBack callBack, String mobile, String pin) throws Exception {
        // result is cleared first, so until waits for this operation's callback and not a value
        // left by an earlier one.
        result = null;
        SignetCoreApi.useCoreFunc(callBack);
        until(() -> result != null, mobile, pin);
        // The cast is unchecked, so a T that does not match the callback's object fails only where
        // the caller uses it.
        return (T) result;
    }

    /** Registers through 2201 (the caller's PIN, no keyboard). */
    public RegisterResult register(String activeCode, String pin, String mobile) throws Exception {
        // The PIN travels inside the callback, so until gets a null pin and never types on a
        // keyboard; mobile still lets it answer the activation page.
        return run(new RegisterCallBack(app.top(), activeCode, RegisterType.COORDINATE, pin) {
            @Override
            public void onRegisterResult(RegisterResult registered) {
                result = registered;
            }
        }, mobile, null);
    }

    /** A user created on the stand-in and registered on the phone with {@link #PIN}: its msspID. */
    public String newUser(String mobile, String more) throws Exception {
        Map<?, ?> user = addUser(mobile, more);
        // The user is registered with PIN; the msspID comes from the server's adduser reply.
        register((String) user.get("activeCode"), PIN, mobile);
        return (String) user.get("msspID");
    }

    /** A sign job of the stand-in for the user, with one item per text: its id. */
    public String addJob(String msspId, String algo, String... texts) throws Exception {
        StringBuilder items = new StringBuilder();
        for (String text : texts) {
            // The business id is B followed by the builder's length, measured after the comma and
            // the opening text are appended, because the argument is evaluated after those
            // appends. The first item gets B16 and later items get larger, distinct numbers. Each
            // text is sent as the Base64 of its UTF-8 bytes.
            items.append(items.length() > 0 ? "," : "").append("{\"businessId\":\"B").append(items.length())
                    .append("\",\"data\":\"").append(Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP)).append("\"}");
        }
        return (String) post("biz/addsignjob", "{\"msspID\":\"" + msspId + "\",\"algoPolicy\":\"" + algo + "\",\"signDataInfos\":[" + items + "]}").get("signJobID");
    }

    /** Whether the Base64 signature of data verifies under the Base64 certificate. */
    public static boolean verifies(String algo, String cert, byte[] data, String signature) throws Exception {
        // A BouncyCastleProvider instance is passed directly, so algorithm names it supports work
        // without a provider being registered.
        Signature verifier = Signature.getInstance(algo, new BouncyCastleProvider());
        // The certificate is decoded from Base64 into a holder and converted to an
        // X509Certificate, whose public key checks the signature.
        verifier.initVerify(new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().getCertificate(
                new X509CertificateHolder(Base64.decode(cert, Base64.NO_WRAP))));
        verifier.update(data);
        return verifier.verify(Base64.decode(signature, Base64.NO_WRAP));
    }
}
