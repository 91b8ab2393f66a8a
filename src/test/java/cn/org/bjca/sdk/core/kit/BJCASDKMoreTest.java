/*
 * Exercises the rest of the SDK end to end. Each test first downloads a certificate for a fresh
 * doctor through BJCASDKTest.certDown, then drives the SDK with scripted lines run by an
 * AppRunner: SDK calls, taps, typed text, posts to the cloud-sign server and device events. It
 * then checks the status and data of the last answer. Each line's answer replaces the one before,
 * so status() and data() must be read right after the step whose answer they check. Native
 * graphics mode lets the tests read real pixels and bitmap sizes from drawn views.
 */
package cn.org.bjca.sdk.core.kit;

import static cn.org.bjca.sdk.core.kit.BJCASDKTest.certDown;
import static cn.org.bjca.sdk.core.kit.BJCASDKTest.field;
import static cn.org.bjca.sdk.core.kit.BJCASDKTest.shows;
import static cn.org.bjca.sdk.core.kit.BJCASDKTest.steps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.bjca.cert.utils.CAUtil;
import cn.org.bjca.sdk.core.bean.ActionbarBean;
import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.v3.activity.CertActivity;
import cn.org.bjca.sdk.core.v3.widget.DrawView;
import cn.org.bjca.wcert.ywq.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/** The rest of the doctor SDK through BJCASDK.getInstance(): screens, PIN keep, stamps, PIN reset and update, QR codes, OAuth, auto-sign, fingerprint. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BJCASDKMoreTest {
    /**
     * The instance from getInstance(); the tests treat it as shared across tests, so anything they
     * change on it, such as the action bar, is put back in a finally block.
     */
    private final SdkInterface sdk = BJCASDK.getInstance();
    /**
     * Built fresh before every test by BJCASDKTest.start, which also points the SDK at the DEV
     * environment with Chinese texts that the taps below rely on.
     */
    private AppRunner app;

    @Before
    public void start() {
        // Reuses the other class's setup so both classes start the app and the SDK the same way.
        app = BJCASDKTest.start(sdk);
    }

    /**
     * Status of the last answer the AppRunner holds, as a string; "0" is what every successful
     * step here answers.
     */
    private Object status() {
        return field(app, "status");
    }

    /**
     * Looks up one key in the last answer's data map; a missing key gives null, and an answer with
     * no data map throws.
     */
    private Object data(String name) {
        return ((Map<?, ?>) field(app, "data")).get(name);
    }

    /** A grant QR code for ORG-01 that the stand-in makes, confirmed with the PIN. */
    private void grant() throws Exception {
        // Asks the server for a grant QR code for ORG-01, passes its qrString (filled in from the
        // last answer by ${last.qrString}) to qrDispose with the flag true, then taps 同意 and
        // confirms with 123456, so the caller must have downloaded a certificate with that PIN
        // first.
        steps(app, "post ${CLOUDSIGN}/biz/qr {\"type\": \"grant\", \"clientId\": \"his-01\", \"orgId\": \"ORG-01\", \"days\": 30}",
                "BJCASDK.qrDispose(\"${last.qrString}\", \"\", true)", "tap 同意", "type 123456", "tap 确定");
        assertEquals("0", status());
    }

    @Test
    public void certificateScreenShowsTheDoctorOnTheCallersActionBar() throws Exception {
        // An 8x4 red PNG is sent as the doctor's stamp, so the width 8 of the image the screen
        // later shows can be traced back to it.
        Bitmap red = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The extra JSON fields are spliced in after the phone field, so the string must begin
        // with a comma.
        certDown(app, "123456", "123456", ", \"stamp\": \"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"");
        ActionbarBean bar = new ActionbarBean();
        // A dark green background and a yellow title, both read back later from the drawn action
        // bar.
        bar.setBackgroundColor(0xFF2E7D32);
        bar.setTitleColor(Color.YELLOW);
        sdk.changeActionBar(bar);
        // The finally block resets the action bar to null so that later tests on the shared SDK
        // get the default look.
        try {
            steps(app, "BJCASDK.showCertActivity(\"\")");
            assertTrue(app.top() instanceof CertActivity);
            View root = app.top().getWindow().getDecorView();
            // The screen fills in the doctor's details after it opens, so the test waits up to one
            // step timeout for the name before reading its siblings.
            assertTrue(app.waitFor(() -> AppRunner.find(root, "张医生") != null, AppRunner.STEP_TIMEOUT_MS));
            // The name's parent holds the rows in a fixed order: child 1 is the validity line and
            // child 2 is the stamp image, so any change to that layout breaks these indexes.
            ViewGroup content = (ViewGroup) AppRunner.find(root, "张医生").getParent();
            // Accepts any two dates in the year, month and day form, so the check doesn't depend
            // on when the certificate was issued.
            assertTrue(((TextView) content.getChildAt(1)).getText().toString().matches("有效期：\\d{4}年\\d\\d月\\d\\d日 至 \\d{4}年\\d\\d月\\d\\d日"));
            assertEquals(8, ((BitmapDrawable) ((ImageView) content.getChildAt(2)).getDrawable()).getBitmap().getWidth());

            TextView title = (TextView) AppRunner.find(root, "证书管理");
            // The title colour is carried as a ForegroundColorSpan on the title text rather than
            // as the TextView's text colour, so the span on its first character is read.
            assertEquals(Color.YELLOW, ((Spanned) title.getText()).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
            View actionBar = title;
            // Climbs from the title to the ActionBarContainer, matched by simple class name; if no
            // such parent exists, the cast of the first non-View parent throws.
            while (!actionBar.getClass().getSimpleName().equals("ActionBarContainer")) {
                actionBar = (View) actionBar.getParent();
            }
            // Draws the container into a bitmap of its own size and samples pixel (1,1), near a
            // corner and away from the title text, so it shows the background colour.
            Bitmap drawn = Bitmap.createBitmap(actionBar.getWidth(), actionBar.getHeight(), Bitmap.Config.ARGB_8888);
            actionBar.draw(new Canvas(drawn));
            assertEquals(0xFF2E7D32, drawn.getPixel(1, 1));

            // Closing answers status 0 and finishes the screen, so CertActivity is no longer on
            // top.
            steps(app, "tap 关闭");
            assertEquals("0", status());
            assertFalse(app.top() instanceof CertActivity);
        } finally {
            sdk.changeActionBar(null);
        }
    }

    @Test
    public void keepPinSignsWithoutThePinWindowUntilClearPin() throws Exception {
        certDown(app, "123456", "123456");
        // Asking to keep the PIN for 31 days is refused with PIN_KEEP_DAY_ERROR before any PIN is
        // typed, while 7 days is accepted once the PIN is confirmed.
        steps(app, "BJCASDK.keepPin(\"his-01\", 31)");
        assertEquals(ErrorCode.PIN_KEEP_DAY_ERROR, status());
        steps(app, "BJCASDK.keepPin(\"his-01\", 7)", "type 123456", "tap 确定");
        assertTrue(sdk.isPinExempt(app.top()));
        // Counts the open windows so that the next sign can be shown to open none, that is, no PIN
        // window.
        int windows = AppRunner.windows().size();
        steps(app, "BJCASDK.sign(\"aGFzaDE=\", [])");
        assertEquals("0", status());
        assertEquals(windows, AppRunner.windows().size());

        // clearPin returns true and ends the exemption, so the next sign asks for the PIN again.
        assertTrue(sdk.clearPin(app.top()));
        assertFalse(sdk.isPinExempt(app.top()));
        steps(app, "BJCASDK.sign(\"aGFzaDE=\", [])");
        assertTrue(shows("输入签名密码"));
    }

    @Test
    public void drawStampBindsTheDrawnStampAndCancelAnswers3000() throws Exception {
        certDown(app, "123456", "123456");
        // Cancelling the drawing pad answers CANCEL and leaves no stamp bound.
        steps(app, "BJCASDK.drawStamp(\"his-01\")", "tap 取消");
        assertEquals(ErrorCode.CANCEL, status());
        assertFalse(sdk.existsStamp(app.top()));

        // Draws one stroke through four points before confirming; the stamp comes back
        // Base64-encoded in stampPic.
        steps(app, "BJCASDK.drawStamp(\"his-01\")", "draw 40,160 120,100 200,200 280,120", "tap 确定");
        assertEquals("0", status());
        String stamp = (String) field(app, "stampPic");
        byte[] picture = Base64.decode(stamp, Base64.DEFAULT);
        // The points span 240 in x (40 to 280), so a stamp cut around the stroke is still wider
        // than 200.
        assertTrue(BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth() > 200);
        assertTrue(sdk.existsStamp(app.top()));
        assertEquals(stamp, sdk.getStampPic(app.top()));
        // the stand-in stamps what the doctor signs with it
        steps(app, "BJCASDK.sign(\"aGFzaDE=\", [])", "type 123456", "tap 确定");
        assertEquals(stamp, data("signedStamp"));
    }

    @Test
    public void padCroppedAfterClearingHoldsOnlyTheNewStroke() {
        // A bare DrawView laid out at 300x300 and driven directly with touch events, without being
        // attached to a window.
        DrawView pad = new DrawView(app.top());
        pad.layout(0, 0, 300, 300);
        stroke(pad, 10, 10, 150, 150, 290, 290);
        // After clearCanvas only the second stroke counts: it spans 100 to 120 on each axis, which
        // is 20 pixels, and the crop comes out 22, 2 more than that span; had the first diagonal
        // still counted, the crop would be far wider.
        pad.clearCanvas();
        stroke(pad, 100, 100, 110, 110, 120, 120);
        Bitmap stamp = pad.getResizeBitmap();
        assertEquals(22, stamp.getWidth());
        assertEquals(22, stamp.getHeight());
    }

    /**
     * Sends one stroke: DOWN at the first x,y pair, MOVE at each later pair, and UP at the last
     * pair again; a single pair gives DOWN and UP at one point, and an odd count of values throws
     * on the last move.
     */
    private static void stroke(DrawView pad, float... xy) {
        pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    @Test
    public void certResetPinSetsTheNewPinThatSigningTakes() throws Exception {
        // Rebuilds the phone that certDown registered: the userId is D plus four digits, so
        // dropping the D and appending the digits to 1380000 gives the same number, for example
        // D0007 becomes 13800000007.
        String phone = "1380000" + ((String) certDown(app, "123456", "123456").get("userId")).substring(1);
        // The reset flow: request an SMS code for that phone, type it, then type the new PIN
        // twice, each answer in the order the screens come up.
        steps(app, "BJCASDK.certResetPin(\"his-01\")", "post ${CLOUDSIGN}/biz/sms {\"phone\": \"" + phone + "\"}",
                "type ${last.smsCode}", "tap 确定", "type 654321", "tap 确定", "type 654321", "tap 确定");
        // The reset answers PIN_RESET_SUCCESS rather than 0, and the sign after it accepts the new
        // PIN.
        assertEquals(ErrorCode.PIN_RESET_SUCCESS, status());
        steps(app, "BJCASDK.sign(\"aGFzaDE=\", [])", "type 654321", "tap 确定");
        assertEquals("0", status());
    }

    @Test
    public void certUpdateMakesANewCertificateOnlyInItsLastDays() throws Exception {
        certDown(app, "123456", "123456");
        // A freshly issued certificate is refused for update with CERT_UPDATE_TIME_NOT_ALLOW, even
        // after the PIN.
        steps(app, "BJCASDK.certUpdate(\"证书\")", "type 123456", "tap 确定");
        assertEquals(ErrorCode.CERT_UPDATE_TIME_NOT_ALLOW, status());

        // A second doctor made with certDays 20, whose certificate certUpdate then accepts.
        certDown(app, "123456", "123456", ", \"certDays\": 20");
        // getCert(null, 2) reads the stored certificate, so comparing it before and after the
        // update shows that a new one was written.
        String before = CAUtil.getInstance().getCert(null, 2);
        steps(app, "BJCASDK.certUpdate(\"证书\")", "type 123456", "tap 确定");
        assertEquals("0", status());
        assertNotEquals(before, CAUtil.getInstance().getCert(null, 2));
        steps(app, "BJCASDK.sign(\"aGFzaDE=\", [])", "type 123456", "tap 确定");
        assertEquals("0", status());
    }

    @Test
    public void userInfoIsTheServersDoctor() throws Exception {
        Map<?, ?> doctor = certDown(app, "123456", "123456");
        // getUserInfo answers with the server's record of the doctor, whose openId matches the one
        // that biz/doctor returned.
        steps(app, "BJCASDK.getUserInfo(\"\")");
        assertEquals(doctor.get("openId"), data("openId"));
        assertEquals("张医生", data("name"));
    }

    @Test
    public void qrCodeOfASignJobIsSignedAndCodesTheServerDidNotMakeAreRefused() throws Exception {
        Map<?, ?> doctor = certDown(app, "123456", "123456");
        // The server makes a sign-job QR code for this doctor's userId; qrDispose without the
        // third argument signs its data after the PIN.
        steps(app, "post ${CLOUDSIGN}/biz/qr {\"type\": \"sign\", \"clientId\": \"his-01\", \"userId\": \"" + doctor.get("userId")
                + "\", \"data\": \"cmVjaXBl\"}", "BJCASDK.qrDispose(\"${last.qrString}\", \"\")", "type 123456", "tap 确定");
        assertEquals("0", status());
        // ${last.uniqueIds.0} takes the first unique id from the sign answer, and jobinfo reports
        // whether the server verified that signature.
        steps(app, "post ${CLOUDSIGN}/biz/jobinfo {\"uniqueId\": \"${last.uniqueIds.0}\"}");
        assertEquals(true, data("verified"));

        // A code the server never issued answers QR_VERIFY_ERROR without opening a PIN window.
        steps(app, "BJCASDK.qrDispose(\"CSQR0000\", \"\")");
        assertEquals(ErrorCode.QR_VERIFY_ERROR, status());
        // A login code passed with the flag true, as grant() passes it, is refused with
        // QR_VERIFY_GRANT_ERROR.
        steps(app, "post ${CLOUDSIGN}/biz/qr {\"type\": \"login\", \"clientId\": \"his-01\"}", "BJCASDK.qrDispose(\"${last.qrString}\", \"\", true)");
        assertEquals(ErrorCode.QR_VERIFY_GRANT_ERROR, status());
    }

    @Test
    public void oauthGivesACodeThatTheBusinessSystemRedeems() throws Exception {
        Map<?, ?> doctor = certDown(app, "123456", "123456");
        // Agreeing and typing the PIN gives an authorization code in data.code and echoes back the
        // state s1.
        steps(app, "BJCASDK.startOauthLogin(\"his-01\", \"https://his.example/cb\", \"user_info\", \"s1\")", "tap 同意", "type 123456", "tap 确定");
        assertEquals("s1", data("state"));
        // The business side redeems the code with its clientId and gets the doctor's userId back.
        steps(app, "post ${CLOUDSIGN}/biz/oauth {\"code\": \"${last.data.code}\", \"clientId\": \"his-01\"}");
        assertEquals(doctor.get("userId"), data("userId"));

        // A second attempt with another state is cancelled at the agreement screen and answers
        // CANCEL.
        steps(app, "BJCASDK.startOauthLogin(\"his-01\", \"https://his.example/cb\", \"user_info\", \"s2\")", "tap 取消");
        assertEquals(ErrorCode.CANCEL, status());
    }

    @Test
    public void autoSignGrantSignsWithoutThePinUntilStopped() throws Exception {
        // The doctor gets a stamp here because the auto-sign result carries it; the next test
        // shows the answer when there is none.
        certDown(app, "123456", "123456", ", \"stamp\": \"c3RhbXA=\"");
        grant();
        // signAutoInfo reports state "1" and an authId for the grant; the authId is needed later
        // to stop it.
        steps(app, "BJCASDK.signAutoInfo(\"ORG-01\")");
        assertEquals("1", data("state"));
        String authId = (String) data("authId");
        // Auto-signing must open no window, so the window count is compared before and after.
        int windows = AppRunner.windows().size();
        steps(app, "BJCASDK.signForSignAuto(\"aGFzaDE=\", \"ORG-01\")");
        assertEquals("c3RhbXA=", data("signedStamp"));
        assertEquals(windows, AppRunner.windows().size());

        // Stopping takes the clientId and the authId; after that, auto-sign answers
        // PERMISSION_REFUSE.
        steps(app, "BJCASDK.stopSignAuto(\"his-01\", \"" + authId + "\")", "BJCASDK.signForSignAuto(\"aGFzaDI=\", \"ORG-01\")");
        assertEquals(ErrorCode.PERMISSION_REFUSE, status());
    }

    @Test
    public void autoSignOfADoctorWithoutAStampAnswersSignNotStamp() throws Exception {
        certDown(app, "123456", "123456");
        grant();
        // The grant alone is not enough: without a stamp, auto-sign answers SIGN_NOT_STAMP.
        steps(app, "BJCASDK.signForSignAuto(\"aGFzaDE=\", \"ORG-01\")");
        assertEquals(ErrorCode.SIGN_NOT_STAMP, status());
    }

    @Test
    public void fingerprintSigningTakesTheFingerprintWhileOn() throws Exception {
        certDown(app, "123456", "123456");
        // The device must report an enrolled fingerprint before the switch is turned on, and
        // turning it on takes the PIN.
        steps(app, "device fingerprint enrolled", "BJCASDK.alterFingerSignState(\"ON\")", "type 123456", "tap 确定");
        assertEquals(ErrorCode.FINGER_SIGN_STATE_ON, status());
        assertEquals(FingerSignState.ON, sdk.getFingerSignState(app.top()));
        // With the switch on, signing opens the fingerprint prompt instead of the PIN window, and
        // a matching finger finishes it with status 0.
        steps(app, "BJCASDK.sign(\"aGFzaDE=\", [])");
        assertTrue(shows("指纹验证"));
        steps(app, "device fingerprint match");
        assertEquals("0", status());

        // Turning the switch off needs no PIN and brings back the PIN window for signing.
        steps(app, "BJCASDK.alterFingerSignState(\"OFF\")");
        assertEquals(ErrorCode.FINGER_SIGN_STATE_OFF, status());
        assertEquals(FingerSignState.OFF, sdk.getFingerSignState(app.top()));
        steps(app, "BJCASDK.sign(\"aGFzaDE=\", [])");
        assertTrue(shows("输入签名密码"));
    }
}
