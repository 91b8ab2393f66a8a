/*
 * Robolectric tests for CAUtil on the SOFT engine. Each test has a KeyIssuer write a fresh medium
 * to the soft engine's store file, then re-inits CAUtil and logs out. The tests then check PIN
 * counting and locking, raw and PKCS#7 signing, encryption, certificate info, seal stamps and SM2
 * behaviour, checking results with BouncyCastle where possible. CAUtil is a shared singleton, so
 * every test calls softKey first to reset both the medium and the login state.
 */
package cn.org.bjca.cert.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.encoder.Base64;
import cn.org.bjca.wsecx.soft.SoftWirelessImpl;

@RunWith(RobolectricTestRunner.class)
public class CAUtilTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final CAUtil ca = CAUtil.getInstance();
	private final byte[] data = "待签名原文".getBytes(StandardCharsets.UTF_8);
	private final byte[] other = "其他数据".getBytes(StandardCharsets.UTF_8);

	/**
	 * The medium is written before init, and logout clears any session an earlier test left on the
	 * singleton, so every test starts logged out.
	 */
	private KeyIssuer softKey(String alg, boolean withSeal) throws Exception {
		KeyIssuer issuer = new KeyIssuer(alg);
		issuer.writeMedium(SoftWirelessImpl.storeFile(app), "张三", withSeal);
		ca.init(app, WSecurityEngineManager.SOFT, alg, false);
		ca.logout();
		return issuer;
	}

	/**
	 * Passes only if r throws WSecurityEngineException with that ID. Another exception type
	 * propagates, and no exception at all hits fail, whose AssertionError is not caught here.
	 */
	private void assertEngineError(int id, Runnable r) {
		try {
			r.run();
			fail("expected error " + id);
		} catch (WSecurityEngineException e) {
			assertEquals(id, e.getErrorID());
		}
	}

	@Test
	public void loginCountsTriesLocksAndModifiesPin() throws Exception {
		softKey(WSecurityEngineManager.RSA, true);
		assertFalse(ca.isLogin());
		assertEquals(0, ca.login(KeyIssuer.PIN));
		assertTrue(ca.isLogin());
		ca.logout();
		assertFalse(ca.isLogin());

		// A wrong PIN returns the tries left. The medium allows 6 tries (setPin(PIN, 6)), so the
		// first failure returns 5.
		assertEquals(5, ca.login("000000"));
		// A wrong old PIN in modifyUserPin also counts as a failed try, leaving 4.
		assertEquals(4, ca.modifyUserPin("000000", "abcdef12"));
		assertEquals(0, ca.modifyUserPin(KeyIssuer.PIN, "abcdef12"));
		// The old PIN is now wrong, and five failures return 5, 4, 3, 2, 1, which shows the
		// successful modify reset the counter to 6.
		for (int left = 5; left > 0; left--) {
			assertEquals(left, ca.login(KeyIssuer.PIN));
		}
		// The sixth failure returns 1009, and after that even the correct new PIN gets 1009: the
		// medium is locked and stays logged out.
		assertEquals(1009, ca.login(KeyIssuer.PIN));
		assertEquals(1009, ca.login("abcdef12"));
		assertFalse(ca.isLogin());
	}

	@Test
	public void signsRawAndPkcs7AndVerifies() throws Exception {
		KeyIssuer issuer = softKey(WSecurityEngineManager.RSA, true);
		// Signing before login fails with 1003.
		assertEngineError(1003, () -> ca.signData(data, 2, false));
		assertEquals(0, ca.login(KeyIssuer.PIN));
		// Type 1 selects the encryption container and type 2 the signing container, matching
		// getCert in readsCertificateInformation. Each signature verifies with its own certificate
		// and fails on other data.
		for (int type = 1; type <= 2; type++) {
			byte[] sig = Base64.decode(ca.signData(data, type, false));
			String cert = ca.getCert(null, type);
			assertTrue(ca.verifySignedData(cert, data, sig, false));
			assertFalse(ca.verifySignedData(cert, other, sig, false));
		}
		// The type 2 result is a plain SHA1withRSA signature over the raw data, checked here with
		// the JCA against signCert, outside CAUtil.
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initVerify(issuer.signCert.getPublicKey());
		s.update(data);
		assertTrue(s.verify(Base64.decode(ca.signData(data, 2, false))));

		String p7 = ca.signDataPkcs7(data, true, true);
		// With the last flag true, verifySignedData takes the PKCS#7 string in the certificate
		// position and a null signature.
		assertTrue(ca.verifySignedData(p7, data, null, true));
		assertFalse(ca.verifySignedData(p7, other, null, true));
	}

	@Test
	public void encryptsForReceiverAndWithKeys() throws Exception {
		KeyIssuer issuer = softKey(WSecurityEngineManager.RSA, true);
		assertEquals(0, ca.login(KeyIssuer.PIN));
		String encCert = ca.getCert(null, 1);

		// The CMS envelope is opened with BouncyCastle and the issuer's encryption private key,
		// which proves it was made for the holder of encKey.
		CMSEnvelopedData env = new CMSEnvelopedData(Base64.decode(ca.encodeP7Data(data, encCert)));
		RecipientInformation ri = env.getRecipientInfos().getRecipients().iterator().next();
		assertArrayEquals(data, ri.getContent(new JceKeyTransEnvelopedRecipient(issuer.encKey.getPrivate()).setProvider(KeyIssuer.BC)));

		byte[] cipher = ca.pubKeyEncrypt(encCert, data);
		assertArrayEquals(data, ca.priKeyDecrypt(cipher, 1));
		// Decrypting with container 2 fails with 1005, since the data was encrypted to the
		// encryption certificate.
		assertEngineError(1005, () -> ca.priKeyDecrypt(cipher, 2));

		byte[] key = ca.genRandom(24);
		assertEquals(24, key.length);
		// Two random values of the same length must differ, compared as Base64 strings.
		assertNotEquals(Base64.encode(key), Base64.encode(ca.genRandom(24)));
		String enc = ca.symmEncryptData(key, data);
		// symmEncryptData returns Base64, while symmDecryptData takes raw bytes and returns the
		// text as a String.
		assertEquals("待签名原文", ca.symmDecryptData(key, Base64.decode(enc)));
	}

	@Test
	public void readsCertificateInformation() throws Exception {
		// No login is needed to read certificates.
		KeyIssuer issuer = softKey(WSecurityEngineManager.RSA, true);
		String cert = ca.getCert(null, 2);
		assertEquals(Base64.encode(issuer.signCert.getEncoded()), cert);
		assertEquals(Base64.encode(issuer.encCert.getEncoded()), ca.getCert("ctn1", 1));
		// BJCAENVSN holds "ctn1" (written by writeMedium), so the default certificate is ctn1's
		// signing certificate.
		assertEquals(cert, ca.getCertDefault("BJCAENVSN"));
		// Info type 17 yields the common name the medium was written with.
		assertEquals("张三", ca.getCertInfo(cert, 17));
		assertEquals("张三", ca.getSubjectName(null, 2));
		assertEquals("C=CN,O=Test,CN=张三", ca.getSubjectDN(cert));
		String deviceId = ca.getDeviceId();
		// The device ID is 16 characters and stays the same across calls.
		assertEquals(16, deviceId.length());
		assertEquals(deviceId, ca.getDeviceId());
		// genUniqueId returns the value KeyIssuer wrote into the certificate extension;
		// getUniqueIdNoHash returns a different string for the same certificate.
		assertEquals(KeyIssuer.UNIQUE_ID, ca.genUniqueId("RSA-1024", null));
		assertEquals("ab0123456789012345678901234567", ca.getUniqueIdNoHash("RSA-1024", null));
		// Clearing BJCAENVSN leaves genUniqueId unchanged, so the result does not depend on that
		// entry.
		ca.getWSecXDataInterface().writeData("BJCAENVSN", null);
		assertEquals(KeyIssuer.UNIQUE_ID, ca.genUniqueId("RSA-1024", null));
		assertEquals("证书超过有效期", ca.getStatus("-2"));
		// An unknown container name fails with 1004.
		assertEngineError(1004, () -> ca.getCert("missing", 2));
	}

	@Test
	public void sealStampsVerify() throws Exception {
		softKey(WSecurityEngineManager.RSA, true);
		assertEquals(0, ca.login(KeyIssuer.PIN));
		String cert = ca.getCert(null, 2);
		// Element 1 is the Base64 of the seal picture written as ESEAL, and element 0 is the stamp
		// that verifyEleStamp checks.
		String[] stamp = ca.signStamp("合同原文", "2");
		assertEquals(Base64.encode("GIF89a-seal-picture".getBytes()), stamp[1]);
		assertTrue(ca.verifyEleStamp("合同原文", stamp[0], cert));
		assertFalse(ca.verifyEleStamp("篡改原文", stamp[0], cert));
		// Verification fails for changed text and also for the encryption certificate instead of
		// the signing one.
		assertFalse(ca.verifyEleStamp("合同原文", stamp[0], ca.getCert(null, 1)));
		String withInfo = ca.signStamp("合同原文", "印章信息", "2");
		assertTrue(ca.verifyEleStamp("合同原文", withInfo, cert));

		// The medium is rewritten without ESEAL; signStamp must then throw with the engine's
		// no-picture message.
		softKey(WSecurityEngineManager.RSA, false);
		ca.login(KeyIssuer.PIN);
		try {
			ca.signStamp("合同原文", "2");
			fail();
		} catch (WSecurityEngineException e) {
			assertEquals("介质内无图片", e.getMessage());
		}
	}

	@Test
	public void sm2ContainerSignsEncryptsWithSm4AndHasItsUniqueId() throws Exception {
		// The same checks as the RSA tests, on an SM2 medium.
		KeyIssuer issuer = softKey(WSecurityEngineManager.SM2, true);
		assertEquals(0, ca.login(KeyIssuer.PIN));
		// The signature must be a standard SM3withSM2 signature that BouncyCastle verifies against
		// signCert.
		Signature s = Signature.getInstance("SM3withSM2", KeyIssuer.BC);
		s.initVerify(issuer.signCert.getPublicKey());
		s.update(data);
		byte[] sig = Base64.decode(ca.signData(data, 2, false));
		assertTrue(s.verify(sig));
		assertTrue(ca.verifySignedData(ca.getCert(null, 2), data, sig, false));
		assertTrue(ca.verifySignedData(ca.signDataPkcs7(data, false, true), data, null, true));

		assertArrayEquals(data, ca.priKeyDecrypt(ca.pubKeyEncrypt(ca.getCert(null, 1), data), 1));
		CMSEnvelopedData env = new CMSEnvelopedData(Base64.decode(ca.encodeP7Data(data, ca.getCert(null, 1))));
		// setAlgorithmMapping tells the recipient which cipher to use for the sm2encrypt
		// identifier in the envelope.
		assertArrayEquals(data, env.getRecipientInfos().getRecipients().iterator().next().getContent(
				new JceKeyTransEnvelopedRecipient(issuer.encKey.getPrivate()).setProvider(KeyIssuer.BC)
						.setAlgorithmMapping(GMObjectIdentifiers.sm2encrypt, "SM2")));
		// With an SM2 engine a 16-byte key is used as an SM4 key. The output is Base64 of
		// SM4/ECB/PKCS5Padding ciphertext, decrypted here with BouncyCastle.
		byte[] key = ca.genRandom(16);
		Cipher sm4 = Cipher.getInstance("SM4/ECB/PKCS5Padding", KeyIssuer.BC);
		sm4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "SM4"));
		assertArrayEquals(data, sm4.doFinal(Base64.decode(ca.symmEncryptData(key, data))));
		assertEquals(KeyIssuer.UNIQUE_ID, ca.genUniqueId("SM2-256", null));
		// KeyIssuer stores the SM2 unique ID under a different OID, so asking for this OID returns
		// null.
		assertNull(ca.getUniqueIdNoHash("SM2-256", "1.2.86.11.7.8"));
	}
}
