/*
 * Tests SignetToolApi against real CoreDataManager storage and BouncyCastle objects built in the
 * test: configuration setters, reading and clearing stored certificates, a schema upgrade from
 * version 1, the KeyStateTask error reply, certificate parsing, device id, CMS signature
 * validation and envelope encryption. setUp clears the SignetDbHelper singleton by reflection so
 * no helper built for an earlier test's application is reused, and sets app id APP01. The upgrade
 * test depends on that id, since its hand-made table is named appIdAPP01. storeUser writes
 * placeholder strings straight into storage with setValue, so the read and clear tests need no
 * server.
 */
package cn.org.bjca.signet.component.core.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import cn.org.bjca.signet.component.core.bean.results.AnalyzeCertResult;
import cn.org.bjca.signet.component.core.bean.results.EncryptEnvlopeResult;
import cn.org.bjca.signet.component.core.bean.results.GetCertResult;
import cn.org.bjca.signet.component.core.bean.results.GetDeviceIdResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.db.SignetDbHelper;
import cn.org.bjca.signet.component.core.enums.CertType;
import cn.org.bjca.signet.component.core.task.KeyStateTask;
import cn.org.bjca.signet.component.core.utils.AppConfig;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignetToolApiTest {

    /**
     * One provider instance is passed to each generator and builder instead of being registered
     * globally.
     */
    private static final Provider BC = new BouncyCastleProvider();
    private static final String USER = "MSSP0001";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Nulls the private static field "instance" so the next getInstance builds a helper for
        // this test's application.
        Field instance = SignetDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // The configuration test expects this id to survive a later null.
        SignetToolApi.setSignetAppId(app, "APP01");
    }

    private static KeyPair keyPair(String algorithm) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, BC);
        // RSA keys are 2048 bits; any other algorithm gets 256.
        generator.initialize(algorithm.equals("RSA") ? 2048 : 256);
        return generator.generateKeyPair();
    }

    private static X509CertificateHolder cert(KeyPair keys, String subject, String signAlg) throws Exception {
        X500Name name = new X500Name(subject);
        // Self-signed: issuer and subject are the same name and the certificate is signed by its
        // own key, with serial 10 and a validity of 86400000 ms, one day from now.
        return new JcaX509v3CertificateBuilder(name, BigInteger.TEN, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                name, keys.getPublic()).build(new JcaContentSignerBuilder(signAlg).setProvider(BC).build(keys.getPrivate()));
    }

    private static String b64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Stores a user as registration does: one row with online and offline certificates, randoms and a seal image. */
    private void storeUser() throws Exception {
        CoreDataManager data = CoreDataManager.getInstance(app);
        // Eight types, each with a _CERT and a _RANDOM key, give 16 values under the one USER row,
        // plus a name and a seal image.
        for (String type : new String[]{"RSA_SIGN", "RSA_AUTH", "SM2_SIGN", "SM2_AUTH", "RSA_OFFLINE_SIGN", "RSA_OFFLINE_AUTH", "SM2_OFFLINE_SIGN", "SM2_OFFLINE_AUTH"}) {
            data.setValue(USER, "_" + type + "_CERT", "cert-" + type);
            data.setValue(USER, "_" + type + "_RANDOM", "random-" + type);
        }
        data.setValue(USER, "_USER_NAME", "Zhang San");
        data.setValue(USER, "_HANDWRITE_IMG", "iVBORw0KGgo=");
    }

    @Test
    public void serviceUrlGetsServerPathAndEmptyInputChangesNothing() {
        // A bare host and port gets "/MSSPServer/" appended; a URL already ending in it (see
        // below) is stored as given.
        SignetToolApi.setSignetServiceUrl(app, "http://127.0.0.1:8080");
        assertEquals("http://127.0.0.1:8080/MSSPServer/", AppConfig.getString(app, "SERV_URL"));
        // An empty URL and a null app id must both leave the stored values as they were.
        SignetToolApi.setSignetServiceUrl(app, "");
        SignetToolApi.setSignetAppId(app, null);
        assertEquals("http://127.0.0.1:8080/MSSPServer/", AppConfig.getString(app, "SERV_URL"));
        assertEquals("APP01", AppConfig.getString(app, "APP_ID"));
        SignetToolApi.setSignetServiceUrl(app, "http://127.0.0.1:9090/MSSPServer/");
        assertEquals("http://127.0.0.1:9090/MSSPServer/", AppConfig.getString(app, "SERV_URL"));
    }

    @Test
    public void storedUserIsReadBack() throws Exception {
        storeUser();
        GetCertResult one = SignetToolApi.getUserCert(app, USER, CertType.RSA_SIGN_CERT);
        assertEquals("0x00000000", one.getErrCode());
        assertEquals("cert-RSA_SIGN", one.getUserCertMap().get(CertType.RSA_SIGN_CERT));
        GetCertResult all = SignetToolApi.getUserCert(app, USER, CertType.ALL_CERT);
        // ALL_CERT returns the four online certificates only; ALL_OFFLINE_CERT returns two entries
        // even though four offline ones are stored.
        assertEquals(4, all.getUserCertMap().size());
        assertEquals("cert-SM2_AUTH", all.getUserCertMap().get(CertType.SM2_AUTH_CERT));
        GetCertResult offline = SignetToolApi.getUserCert(app, USER, CertType.ALL_OFFLINE_CERT);
        assertEquals(2, offline.getUserCertMap().size());
        assertEquals("cert-SM2_OFFLINE_SIGN", offline.getUserCertMap().get(CertType.SM2_OFFLINE_SIGN_CERT));
        assertEquals("Zhang San", SignetToolApi.getUserList(app).getUserListMap().get(USER));
        assertEquals("iVBORw0KGgo=", SignetToolApi.getSignImage(app, USER).getSignImageSrc());
        // A user id that isn't stored gives 0x12200000.
        assertEquals("0x12200000", SignetToolApi.getSignImage(app, "ENA_" + USER).getErrCode());
    }

    @Test
    public void clearCertRemovesUserOrBlanksOfflineValues() throws Exception {
        storeUser();
        // Clearing one online type is refused with 0x12100000 and the certificate stays.
        assertEquals("0x12100000", SignetToolApi.clearCert(app, USER, CertType.RSA_SIGN_CERT).getErrCode());
        assertEquals("cert-RSA_SIGN", SignetToolApi.getUserCert(app, USER, CertType.RSA_SIGN_CERT).getUserCertMap().get(CertType.RSA_SIGN_CERT));

        // Offline clearing blanks both the certificate and the random to "" but keeps the row and
        // the online values.
        assertEquals("0x00000000", SignetToolApi.clearCert(app, USER, CertType.ALL_OFFLINE_CERT).getErrCode());
        CoreDataManager data = CoreDataManager.getInstance(app);
        for (String type : new String[]{"RSA_OFFLINE_SIGN", "RSA_OFFLINE_AUTH", "SM2_OFFLINE_SIGN", "SM2_OFFLINE_AUTH"}) {
            assertEquals("", data.getValue(USER, "_" + type + "_CERT"));
            assertEquals("", data.getValue(USER, "_" + type + "_RANDOM"));
        }
        assertTrue(data.hasUser(USER));
        assertEquals("random-SM2_SIGN", data.getValue(USER, "_SM2_SIGN_RANDOM"));

        // ALL_CERT removes the whole user, and clearing an unknown user still reports success.
        assertEquals("0x00000000", SignetToolApi.clearCert(app, USER, CertType.ALL_CERT).getErrCode());
        assertFalse(data.hasUser(USER));
        assertTrue(SignetToolApi.getUserList(app).getUserListMap().isEmpty());
        assertEquals("0x00000000", SignetToolApi.clearCert(app, "UNKNOWN", CertType.RSA_SIGN_CERT).getErrCode());
    }

    @Test
    public void firstSchemaUpgradeAddsThePrivacyColumnToTheAppsTable() throws Exception {
        // Builds a version-1 database with only two columns before CoreDataManager opens it;
        // writing _PRIVACY_READ_STATUS works only if the upgrade added that column.
        app.getDatabasePath("signet.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("signet.db"), null);
        old.execSQL("CREATE TABLE appIdAPP01(_MSSP_ID VARCHAR(128) PRIMARY KEY,_USER_NAME VARCHAR(32))");
        old.setVersion(1);
        old.close();
        CoreDataManager data = CoreDataManager.getInstance(app);
        data.setValue(USER, "_PRIVACY_READ_STATUS", "true");
        assertEquals("true", data.getValue(USER, "_PRIVACY_READ_STATUS"));
    }

    @Test
    public void keyStateWithoutALocalCertAnswersWithTheError() {
        List<Integer> answers = new ArrayList<>();
        // The handler records each message's what on the main looper.
        Handler handler = new Handler(Looper.getMainLooper(), message -> answers.add(message.what));
        Bundle args = new Bundle();
        args.putString("BUNDLE_KEY_MSSP_ID", USER);
        // run() is called on the test thread, and idling the main looper delivers what it posted;
        // exactly one message, 2110, must arrive.
        new KeyStateTask(app, args, handler).run();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2110), answers);
        // With no local certificate for USER, the error code is left in the shared
        // SessionCache.resultMap.
        assertEquals("0x14300001", SessionCache.resultMap.get("ERR_CODE"));
    }

    @Test
    public void analyzeCertSplitsSubjectAndRefusesOtherText() throws Exception {
        // The subject of a freshly made RSA certificate is split into a map keyed by attribute
        // names such as CN and O.
        AnalyzeCertResult rsa = SignetToolApi.analyzeCert(b64(cert(keyPair("RSA"), "CN=Zhang San,O=Test Org,C=CN", "SHA256withRSA").getEncoded()));
        assertEquals("0x00000000", rsa.getErrCode());
        assertEquals("Zhang San", rsa.getInfoMap().get("CN"));
        assertEquals("Test Org", rsa.getInfoMap().get("O"));

        AnalyzeCertResult bad = SignetToolApi.analyzeCert("not a certificate");
        assertEquals("0x12200000", bad.getErrCode());
        // Text that isn't a certificate gives 0x12200000 and a null map rather than an empty one.
        assertNull(bad.getInfoMap());
    }

    @Test
    public void deviceIdNeedsPhoneStateAndStaysTheSame() {
        // Without READ_PHONE_STATE the call fails with 0x14100001. Once granted, it returns a
        // non-empty id that is identical on a second call.
        assertEquals("0x14100001", SignetToolApi.getDeviceId(app).getErrCode());
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        GetDeviceIdResult first = SignetToolApi.getDeviceId(app);
        assertEquals("0x00000000", first.getErrCode());
        assertTrue(first.getDeviceId().length() > 0);
        assertEquals(first.getDeviceId(), SignetToolApi.getDeviceId(app).getDeviceId());
    }

    @Test
    public void signedDataIsValidatedAndEnvelopeOpensWithTheKey() throws Exception {
        KeyPair keys = keyPair("RSA");
        X509CertificateHolder holder = cert(keys, "CN=Signer,C=CN", "SHA256withRSA");
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(keys.getPrivate()), holder));
        byte[] content = "sign me".getBytes();
        // true encapsulates the content, so the signed data carries "sign me" for validation
        // against the Base64 certificate.
        byte[] signed = generator.generate(new CMSProcessableByteArray(content), true).getEncoded();
        SignetBaseResult valid = SignetToolApi.EvpValidateCert(signed, b64(holder.getEncoded()));
        assertEquals("0x00000000", valid.getErrCode());

        byte[] tampered = signed.clone();
        // ISO-8859-1 maps each byte to one char, so the string index of "sign me" is its byte
        // offset in the DER; changing 's' to 'S' must make validation fail with 0x12200000.
        int at = new String(signed, "ISO-8859-1").indexOf("sign me");
        tampered[at] = 'S';
        assertEquals("0x12200000", SignetToolApi.EvpValidateCert(tampered, b64(holder.getEncoded())).getErrCode());

        byte[] src = "secret text".getBytes();
        EncryptEnvlopeResult envelope = SignetToolApi.Pkcs7EncryptEnvlope(b64(holder.getEncoded()), 1, src, src.length);
        assertEquals("0x00000000", envelope.getErrCode());
        // The envelope's bytes contain the certificate's name "Signer".
        assertNotEquals(-1, new String(envelope.getEnvlope(), "ISO-8859-1").indexOf("Signer"));
        CMSEnvelopedData enveloped = new CMSEnvelopedData(envelope.getEnvlope());
        // Opens the first recipient with the matching private key; the recovered bytes must equal
        // the input.
        byte[] opened = enveloped.getRecipientInfos().getRecipients().iterator().next()
                .getContent(new JceKeyTransEnvelopedRecipient(keys.getPrivate()).setProvider(BC));
        assertArrayEquals(src, opened);
    }
}
