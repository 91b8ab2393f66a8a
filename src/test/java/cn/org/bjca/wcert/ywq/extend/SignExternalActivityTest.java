package cn.org.bjca.wcert.ywq.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.org.bjca.sdk.core.kit.BJCASDKTest;
import cn.org.bjca.wcert.ywq.AppRunner;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Signing for another app: SignExternalActivity started by a VIEW intent, with the environment from AsyncStorage's "url". */
@RunWith(RobolectricTestRunner.class)
public class SignExternalActivityTest {
    private AppRunner app;

    @Before
    public void start() {
        app = new AppRunner(System.out);
        // Each test gets a new AppRunner with the AsyncStorage url key set to 5, from which the
        // activity takes its environment.
        app.storage("url", "5");
    }

    private String job(String data) throws Exception {
        // The job is for ${DOCTOR}, which certDown puts in app.servers, so certDown must run
        // first; the job's uniqueId is read from the server's reply.
        BJCASDKTest.steps(app, "post ${CLOUDSIGN}/biz/job {\"clientId\": \"firm-01\", \"userId\": \"${DOCTOR}\", \"data\": \"" + data + "\"}");
        return (String) BJCASDKTest.field(app, "uniqueId");
    }

    private void certDown() throws Exception {
        // The userId from the certificate download is kept as DOCTOR for later steps.
        app.servers.put("DOCTOR", (String) BJCASDKTest.certDown(app, "123456", "123456").get("userId"));
    }

    @Test
    public void signsTheJobAndAnswersItsSignatureAndStamp() throws Exception {
        certDown();
        String id = job("cmVjaXBlLTAwMQ==");
        // The intent opens the sign screen for this job, and the PIN is typed and confirmed.
        BJCASDKTest.steps(app, "start android.intent.action.VIEW yiwangxin://sign?uniqueId=" + id + "&clientId=firm-01",
                "type 123456", "tap 确定");
        assertEquals("0", BJCASDKTest.field(app, "status"));
        // signResult is a JSON string whose data object must name the same uniqueId.
        Map<?, ?> data = (Map<?, ?>) new Gson().fromJson((String) BJCASDKTest.field(app, "signResult"), Map.class).get("data");
        assertEquals(id, data.get("uniqueId"));
        // The server's own record of the job must show the signature as verified, with the same
        // signedData and signedStamp that the activity returned.
        BJCASDKTest.steps(app, "post ${CLOUDSIGN}/biz/jobinfo {\"uniqueId\": \"" + id + "\"}");
        Map<?, ?> kept = (Map<?, ?>) BJCASDKTest.field(app, "data");
        assertEquals(true, kept.get("verified"));
        assertEquals(kept.get("signedData"), data.get("signedData"));
        assertEquals(kept.get("signedStamp"), data.get("signedStamp"));
    }

    @Test
    public void backKeyCancelsAndAnIntentWithoutDataFinishes() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yiwangxin://sign?uniqueId=RX1&clientId=firm-01"));
        Activity activity = Robolectric.buildActivity(SignExternalActivity.class, intent).setup().get();
        // Both key down and key up are dispatched, as a real press of the back key sends them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The cancel result carries status 3000 in its result intent.
        assertEquals("3000", shadowOf(activity).getResultIntent().getStringExtra("status"));

        // An intent with no data URI makes the activity finish at once without any result intent.
        activity = Robolectric.buildActivity(SignExternalActivity.class, new Intent(app.app, SignExternalActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void touchOutsideTheFocusedFieldHidesTheKeyboard() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yiwangxin://sign?uniqueId=RX2&clientId=firm-01"));
        Activity activity = Robolectric.buildActivity(SignExternalActivity.class, intent).setup().get();
        EditText field = new EditText(activity);
        // The field is 200 by 100 pixels; idling the main looper lays it out, so
        // getLocationInWindow gives its real position.
        activity.addContentView(field, new ViewGroup.LayoutParams(200, 100));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).setCurrentFocus(field);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, 0);
        int[] at = new int[2];
        field.getLocationInWindow(at);
        // A touch 100 right and 50 down from the field's corner lands inside it and leaves the
        // keyboard shown; 300 down lies below its 100-pixel height and hides it.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 50, 0));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 300, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void unknownJobAnswersTheServersStatus() throws Exception {
        certDown();
        // RX0 names no job on the server, so the activity passes on the status the server
        // answered.
        BJCASDKTest.steps(app, "start android.intent.action.VIEW yiwangxin://sign?uniqueId=RX0&clientId=firm-01");
        assertEquals("003x081", BJCASDKTest.field(app, "status"));
    }
}
