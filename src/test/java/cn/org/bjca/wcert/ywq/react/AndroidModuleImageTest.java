/*
 * Drives the native module registered as innerModule through AppRunner the way the JavaScript side
 * would: each call returns an Answer whose settled flag and value the tests read, usually after
 * json() waits for it and parses the value with Gson. Images are written into a TemporaryFolder,
 * so every test starts from fresh files. Robolectric's native graphics mode makes Bitmap pixels
 * and PNG encoding and decoding real, which the QR and ink checks depend on. KilledProcess is
 * installed as a shadow for every test.
 */
package cn.org.bjca.wcert.ywq.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.bjca.wcert.ywq.AppRunner;
import cn.org.bjca.wcert.ywq.Gallery;
import cn.org.bjca.wcert.ywq.KilledProcess;
import cn.org.bjca.wcert.ywq.R;
import cn.org.bjca.wcert.ywq.TestQrActivity;
import cn.org.bjca.wcert.ywq.android.verifyuser.VerifyResultBean;
import cn.org.bjca.wcert.ywq.android.verifyuser.WbCloudFaceVerify;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Map;

/** innerModule's image, QR, upgrade and face-check jobs, called as JS calls them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = KilledProcess.class)
public class AndroidModuleImageTest {
    /**
     * A fresh folder per test, deleted afterwards; newFile throws on a name already used in the
     * same test, so each image gets its own name.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private AppRunner app;

    /**
     * Each test builds its own AppRunner, which logs to standard output, so the tests can index
     * app.opened from 0.
     */
    @Before
    public void start() {
        app = new AppRunner(System.out);
    }

    /**
     * Waits up to STEP_TIMEOUT_MS and then asserts settled, because waitFor's own result is
     * ignored here. The value must be a JSON object string. Gson's Map.class parse keeps key
     * order, so toString comparisons also check the order the module wrote its keys in. JSON
     * numbers come back as Double.
     */
    private Map<?, ?> json(AppRunner.Answer answer) {
        app.waitFor(() -> answer.settled, AppRunner.STEP_TIMEOUT_MS);
        assertTrue("settled", answer.settled);
        return new Gson().fromJson((String) answer.value, Map.class);
    }

    /**
     * Every call in this class goes to the module registered under innerModule, with the arguments
     * passed as JS would pass them.
     */
    private AppRunner.Answer call(String method, Object... args) {
        return app.call("innerModule", method, args);
    }

    /**
     * dir.newFile supplies a new empty file for AppRunner.png to fill with the bitmap.
     */
    private File png(String name, Bitmap bitmap) throws Exception {
        return AppRunner.png(dir.newFile(name), bitmap);
    }

    private File qr(String name, String text) throws Exception {
        return AppRunner.qr(dir.newFile(name), text);
    }

    /**
     * A flat light-grey 120×120 image with no code in it, used for the empty-result case.
     */
    private File blank() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        return png("blank.png", bitmap);
    }

    @Test
    public void qrCodeIsReadFromAPathAFileUriOrAGalleryUri() throws Exception {
        File a = qr("a.png", "https://127.0.0.1/a?id=1");
        File b = qr("b.png", "第二个码 B");
        // The whole map is compared, so key order counts too: qrText first, then cancel=false.
        assertEquals("{qrText=https://127.0.0.1/a?id=1, cancel=false}", json(call("getQrCodeByImagePath", a.getPath())).toString());
        assertEquals("第二个码 B", json(call("qrcodeFromPhotos", "", Uri.fromFile(b).toString())).get("qrText"));
        // The same image a, this time reached through the Uri that Gallery.add returns.
        assertEquals("https://127.0.0.1/a?id=1", json(call("qrcodeFromPhotos", "", Gallery.add(a).toString())).get("qrText"));
        // A picture without a code still resolves, with an empty qrText rather than cancel or a
        // rejection.
        assertEquals("", json(call("getQrCodeByImagePath", blank().getPath())).get("qrText"));
    }

    @Test
    public void pickedImageIsCroppedThenDecoded() throws Exception {
        // The promise stays pending while the picker is open, and is only read after pick supplies
        // an image.
        AppRunner.Answer answer = call("getQrCodeFromPhotos");
        assertEquals(Intent.ACTION_PICK, app.opened.get(0).getAction());
        app.pick(qr("picked.png", "picked-42").getPath());
        assertEquals("picked-42", json(answer).get("qrText"));
    }

    @Test
    public void cancelledPickOrFailedCropResolvesAsCancel() throws Exception {
        AppRunner.Answer answer = call("getQrCodeFromPhotos");
        // A cancelled pick and a path to a file that was never written both end as exactly
        // {cancel=true}, with no qrText key.
        app.pick("cancel");
        assertEquals("{cancel=true}", json(answer).toString());
        answer = call("getQrCodeFromPhotos");
        app.pick(new File(dir.getRoot(), "gone.png").getPath());
        assertEquals("{cancel=true}", json(answer).toString());
    }

    @Test
    public void testScreenCropsAndShowsThenDecodesAPickedImage() throws Exception {
        call("startQrDecodeAndroidDemo");
        // The demo screen's buttons are found by their labels, and each one runs its own pick.
        app.tap("裁剪识别");
        app.pick(qr("crop.png", "crop").getPath());
        TestQrActivity screen = (TestQrActivity) app.top();
        // The crop button puts the resulting image into the QR image view. 240 is the intrinsic
        // width that image ends up with.
        assertEquals(240, ((ImageView) screen.findViewById(R.id.id_iv_qr_code)).getDrawable().getIntrinsicWidth());
        app.tap("相册识别");
        app.pick(qr("decode.png", "decoded text").getPath());
        // The result view puts a label line before the decoded text.
        assertEquals("识别结果：\ndecoded text", ((TextView) screen.findViewById(R.id.id_tv_qr_result)).getText().toString());
    }

    @Test
    public void signedQrTextIsAnalysedOrItsErrorGiven() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair key = g.generateKeyPair();
        // The text is made of a 3-hex-digit length, a 36-character head (22 fixed characters, then
        // a 14-digit timestamp), a 172-character Base64 signature, and then the content. The ##
        // separators in the content give url, uuid and a last field.
        String content = "http://127.0.0.1/login##uuid-7##r1";
        String head = "1b0123456789ABCDEF0123" + "20260101120000";
        // A 1024-bit RSA signature is 128 bytes, which Base64 writes as 172 characters. The
        // content is 34 characters, so 3 + 36 + 172 + 34 = 245 and len becomes 0f5.
        String len = String.format("%03x", 3 + head.length() + 172 + content.length());
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(key.getPrivate());
        // The signature covers len, head and content in that order, leaving out the signature
        // itself.
        s.update((len + head + content).getBytes(StandardCharsets.UTF_8));
        String sig = java.util.Base64.getEncoder().encodeToString(s.sign());
        Map<?, ?> entity = json(call("analysisQrCode", len + head + sig + content));
        assertEquals("http://127.0.0.1/login", entity.get("url"));
        assertEquals("uuid-7", entity.get("uuid"));
        // signed_data comes back as the Base64 text exactly as it was embedded.
        assertEquals(sig, entity.get("signed_data"));
        // Malformed text resolves with the error message as a plain string rather than JSON, hence
        // .value instead of json().
        assertEquals("二维码格式错误", call("analysisQrCode", "0151a0123456789").value);
    }

    @Test
    public void handSignPhotoBecomesTransparentInkImage() throws Exception {
        // Off-white paper with one dark-blue rectangle from (50,30) to (150,60), which is 100×30.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(235, 230, 220));
        Paint ink = new Paint();
        ink.setColor(Color.rgb(20, 20, 90));
        new Canvas(photo).drawRect(50, 30, 150, 60, ink);
        // With true, the result is cut to the ink's bounds (100×30), the ink keeps its colour, and
        // a Base64 copy of the PNG comes back beside the file Uri.
        Map<?, ?> result = json(call("translateHandSignImage", png("sign.png", photo).getPath(), true));
        Bitmap sign = BitmapFactory.decodeFile(Uri.parse((String) result.get("uri")).getPath());
        assertEquals(100, sign.getWidth());
        assertEquals(30, sign.getHeight());
        assertEquals(Color.rgb(20, 20, 90), sign.getPixel(10, 10));
        byte[] base64 = Base64.decode((String) result.get("base64"), Base64.DEFAULT);
        assertEquals(100, BitmapFactory.decodeByteArray(base64, 0, base64.length).getWidth());

        // Ink in two opposite corners makes its bounds the whole 200×100 photo, so the width stays
        // 200. The middle pixel is plain paper and comes back fully transparent.
        photo.eraseColor(Color.rgb(235, 230, 220));
        new Canvas(photo).drawRect(0, 0, 20, 20, ink);
        new Canvas(photo).drawRect(180, 80, 200, 100, ink);
        // With false, base64 is left out of the result.
        result = json(call("translateHandSignImage", png("sign2.png", photo).getPath(), false));
        sign = BitmapFactory.decodeFile(Uri.parse((String) result.get("uri")).getPath());
        assertEquals(200, sign.getWidth());
        assertEquals(0, Color.alpha(sign.getPixel(100, 50)));
        assertNull(result.get("base64"));
    }

    @Test
    public void upgradeDownloadsWithProgressThenOpensTheInstaller() throws Exception {
        // An empty URL shows nothing, not even a progress dialog.
        call("updateApplication", "");
        assertNull(ShadowDialog.getLatestDialog());
        File served = dir.newFolder("site");
        // 300000 bytes, so a partial download shows up as a shorter read below.
        byte[] apk = new byte[300000];
        apk[299999] = 7;
        Files.write(new File(served, "ywq.apk").toPath(), apk);
        String url = app.serve("files", served.getPath());
        call("updateApplication", url + "/ywq.apk");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The installer intent is only started once the download ends. By then the progress dialog
        // reads 100.
        assertTrue(app.waitFor(() -> !app.opened.isEmpty(), AppRunner.STEP_TIMEOUT_MS));
        assertEquals(100, dialog.getProgress());
        Intent installer = app.opened.get(0);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer's data Uri must open through the app's resolver and give back all 300000
        // bytes.
        try (InputStream in = app.app.getContentResolver().openInputStream(installer.getData())) {
            assertEquals(300000, in.readAllBytes().length);
        }

        // For a missing file, the dialog stays open and its message turns to text starting with
        // 下载失败.
        call("updateApplication", url + "/missing.apk");
        ProgressDialog failing = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Waits up to 5 s. Its result is ignored, and the two asserts below decide the outcome.
        app.waitFor(() -> shadowOf(failing).getMessage().toString().startsWith("下载失败"), 5000);
        assertTrue(failing.isShowing());
        assertTrue(shadowOf(failing).getMessage().toString().startsWith("下载失败"));
    }

    @Test
    public void faceCheckNeedsItsInputAndGivesItsResult() {
        // The camera is not yet granted, yet an empty first argument is reported as
        // WBFaceErrorDomainParams.
        Map<?, ?> failed = json(call("verifyIsUserSelf", "", "order-1", "nonce", "sign", "user", "app", "lic"));
        assertEquals(false, failed.get("isSuccess"));
        assertEquals("WBFaceErrorDomainParams", failed.get("errorDomain"));
        shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA);
        // With the camera granted and every field filled, the result has isSuccess true and echoes
        // orderNo.
        Map<?, ?> done = json(call("verifyIsUserSelf", "face-1", "order-1", "nonce", "sign-1", "user", "app", "lic"));
        assertEquals(true, done.get("isSuccess"));
        assertEquals("order-1", done.get("orderNo"));
        // Without an activity to run on, the SDK ends with no result: a failure comes back.
        VerifyResultBean[] none = new VerifyResultBean[1];
        // Called with the application context. The one-element array lets the callback lambda
        // store the bean it gets.
        WbCloudFaceVerify.verify(app.app, "face-1", "order-2", "nonce", "sign-1", "user", "app", "lic", 1, r -> none[0] = r);
        // The whole bean is compared as JSON, including the code -1 and an empty errorReason.
        assertEquals("{\"isSuccess\":false,\"errorDomain\":\"WBFaceErrorDomainNativeProcess\",\"errorCode\":\"-1\",\"errorDesc\":\"sdk返回结果为空！\",\"errorReason\":\"\"}",
                new Gson().toJson(none[0]));
    }
}
