/*
 * Builds QR code strings in the layout QRUtils parses, and checks parsing, the format check and
 * signature verification against a signer made here. code assembles the pieces from a fresh
 * self-signed signer certificate and signs everything except the signature. The tests check the
 * parsed fields, and check that changed content or a damaged signature is caught.
 */
package cn.org.bjca.qrcode.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;

import cn.org.bjca.cert.utils.CAUtil;
import cn.org.bjca.cert.utils.WSecurityEngineManager;

@RunWith(RobolectricTestRunner.class)
public class QRUtilsTest {

	private static final Provider BC = new BouncyCastleProvider();
	private KeyPair key;
	private String cert;

	/**
	 * CAUtil is initialised on the soft RSA engine before each test.
	 */
	@Before
	public void initEngine() {
		CAUtil.getInstance().init(RuntimeEnvironment.getApplication(), WSecurityEngineManager.SOFT,
				WSecurityEngineManager.RSA, false);
	}

	/** The signer's key and certificate; then a code [len][alg][template][certSN][time][signature][content]. */
	private String code(boolean sm2, String template, String content) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance(sm2 ? "EC" : "RSA", BC);
		if (sm2) {
			g.initialize(new ECGenParameterSpec("sm2p256v1"));
		} else {
			g.initialize(1024);
		}
		key = g.generateKeyPair();
		String sigAlg = sm2 ? "SM3withSM2" : "SHA1withRSA";
		// Self-signed certificate, kept in the cert field as Base64 DER, for verifySign.
		cert = Base64.getEncoder().encodeToString(new JcaX509CertificateConverter().setProvider(BC).getCertificate(
				new JcaX509v3CertificateBuilder(new X500Name("CN=QR Signer"), BigInteger.ONE, new Date(),
						new Date(System.currentTimeMillis() + 86400000L), new X500Name("CN=QR Signer"), key.getPublic())
						.build(new JcaContentSignerBuilder(sigAlg).setProvider(BC).build(key.getPrivate()))).getEncoded());
		// RSA-1024 signatures are 128 bytes, and Base64 of 128 bytes is 43 groups of 4 characters,
		// which is 172. SM2 DER signatures vary in length; 70 to 72 bytes give 96 characters.
		int sigLen = sm2 ? 96 : 172;
		// Algorithm digit, template letter, 20-character certificate serial and 14-digit time: 36
		// ASCII characters in all.
		String head = (sm2 ? "2" : "1") + template + "0123456789ABCDEF0123" + "20260101120000";
		// Byte count of the whole code. The RSA login code gives 3 + 36 + 172 + 42 (the content's
		// 30 ASCII characters plus 3 three-byte Chinese characters) = 253, and the %03x format
		// writes that as "0fd".
		int total = 3 + head.length() + sigLen + content.getBytes(StandardCharsets.UTF_8).length;
		String len = String.format("%03x", total);
		String sig;
		// Re-signs until the Base64 length matches sigLen. RSA matches on the first pass, while
		// SM2 can retry when the DER length falls outside 70 to 72 bytes.
		do {
			Signature s = Signature.getInstance(sigAlg, BC);
			s.initSign(key.getPrivate());
			// The signed message is the length, head and content, without the signature.
			s.update((len + head + content).getBytes(StandardCharsets.UTF_8));
			sig = Base64.getEncoder().encodeToString(s.sign());
		} while (sig.length() != sigLen);
		return len + head + sig + content;
	}

	/**
	 * verifySign must throw an exception of any type whose message equals the given text.
	 */
	private void assertFails(String message, String certB64, String qr) {
		try {
			QRUtils.verifySign(certB64, qr);
			fail();
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void rsaLoginCodeIsParsedAndVerified() throws Exception {
		String qr = code(false, "b", "http://127.0.0.1/login##uuid-42##随机数");
		assertTrue(QRUtils.verifyQRFormat(qr));
		QRUtils.initQR(qr);
		QREntity e = QRUtils.analyzeQR(qr);
		assertEquals("http://127.0.0.1/login", e.getUrl());
		assertEquals("uuid-42", e.getUuid());
		assertEquals("随机数", e.getData());
		assertEquals("0123456789ABCDEF0123", e.getCert_sn());
		assertTrue(QRUtils.verifySign(cert, qr));

		// Changed content makes verifySign return false rather than throw.
		assertFalse(QRUtils.verifySign(cert, qr.replace("uuid-42", "uuid-43")));
		// Index 50 lies inside the signature, which spans characters 39 to 210. Putting a
		// non-Base64 character there makes verifySign throw with its verification-failed message.
		String badSig = qr.substring(0, 50) + "*" + qr.substring(51);
		assertFails("二维码验签失败", cert, badSig);
	}

	@Test
	public void sm2SignCodeIsParsedAndVerified() throws Exception {
		// With template "c", the two "##"-separated parts are read as uid and doctor ID.
		String qr = code(true, "c", "uid-001##doctor-42");
		assertTrue(QRUtils.verifyQRFormat(qr));
		QRUtils.initQR(qr);
		QREntity e = QRUtils.analyzeQR(qr);
		assertEquals("uid-001", e.getUid());
		assertEquals("doctor-42", e.getDoctorId());
		assertTrue(QRUtils.verifySign(cert, qr));
		assertFalse(QRUtils.verifySign(cert, qr.replace("doctor-42", "doctor-43")));
	}
}
