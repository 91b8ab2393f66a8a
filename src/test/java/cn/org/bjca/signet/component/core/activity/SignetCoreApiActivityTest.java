package cn.org.bjca.signet.component.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataPinResult;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;
import cn.org.bjca.signet.component.core.callback.SignDataWithPinCallBack;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.db.SignetDbHelper;
import cn.org.bjca.signet.component.core.enums.AlgoPolicy;
import cn.org.bjca.signet.component.core.enums.DataType;
import cn.org.bjca.signet.component.core.enums.SignType;
import cn.org.bjca.signet.component.core.utils.RandomUtil;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Signature;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SignetCoreApiActivityTest {

    private static final Provider BC = new BouncyCastleProvider();
    private static final String USER = "MSSP0002";
    private Application app;
    private Activity host;
    private SignDataResult result;

    @Before
    public void setUp() throws Exception {
        Field instance = SignetDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        SignetToolApi.setSignetAppId(app, "APP02");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Starts an offline sign through the public callback, types the PIN on the keyboard popup and waits for the result. */
    private SignDataResult offlineSign(String pin) throws Exception {
        result = null;
        SignetCoreApi.useCoreFunc(new SignDataCallBack(host, USER, AlgoPolicy.SM3withSM2, DataType.CLEAR_DATA, SignType.SIGN, "pay 100") {
            @Override
            public void onSignDataResult(SignDataResult signDataResult) {
                result = signDataResult;
            }
        });
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        Robolectric.buildActivity(SignetCoreApiActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PopupWindow keyboard = shadowOf(app).getLatestPopupWindow();
        for (char c : pin.toCharArray()) {
            Button key = button(keyboard.getContentView(), String.valueOf(c));
            long now = SystemClock.uptimeMillis();
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        button(keyboard.getContentView(), "确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SignetCoreApiActivity.workThread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void offlineSignTakesThePinFromTheKeyboardAndRunsAgain() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECNamedCurveGenParameterSpec("sm2p256v1"));
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Offline User,C=CN");
        X509CertificateHolder cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                name, keys.getPublic()).build(new JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(keys.getPrivate()));
        CoreDataManager data = CoreDataManager.getInstance(app);
        data.setValue(USER, "_SM2_OFFLINE_SIGN_CERT", Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP));
        byte[] sealed = RandomUtil.pinCipher("123456", USER, "_SM2_OFFLINE_SIGN_RANDOM", keys.getPrivate().getEncoded());
        data.setValue(USER, "_SM2_OFFLINE_SIGN_RANDOM", Base64.encodeToString(sealed, Base64.NO_WRAP));

        SignDataResult signed = offlineSign("123456");
        assertEquals("0x00000000", signed.getErrCode());
        assertEquals(Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP), signed.getOfflineSignResult().getSignCert());
        Signature verifier = Signature.getInstance("SM3withSM2", BC);
        verifier.initVerify(keys.getPublic());
        verifier.update("pay 100".getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64.decode(signed.getOfflineSignResult().getSignatrue(), Base64.NO_WRAP)));

        // The first operation's result ended the session, so a second one starts; a wrong PIN is refused.
        SignDataResult refused = offlineSign("654321");
        assertEquals("0x12100000", refused.getErrCode());
    }

    @Test
    public void headlessSignRefusesAnEmptyParameterBeforeAnyNetworkStep() throws Exception {
        final SignDataPinResult[] got = new SignDataPinResult[1];
        final CountDownLatch done = new CountDownLatch(1);
        SignetCoreApi.useCoreFunc(new SignDataWithPinCallBack(app, "", "JOB1", "123456") {
            @Override
            public void onSignDataPinResult(SignDataPinResult signDataPinResult) {
                got[0] = signDataPinResult;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("0x12200001", got[0].getErrCode());
    }
}
