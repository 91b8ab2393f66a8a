/*
 * Test certificate authority built on BouncyCastle for RSA or SM2. The constructor creates a
 * self-signed CA, and issue signs further certificates with it. writeMedium creates new signing
 * and encryption key pairs and stores both in container ctn1 of a Medium file. Each writeMedium
 * call overwrites signKey, encKey, signCert and encCert, so tests compare against the latest
 * medium.
 */
package cn.org.bjca.cert.utils;

import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import cn.org.bjca.wsecx.soft.Medium;

/** The party that issues keys: its own CA, and media written in the engine's format. */
class KeyIssuer {
	static final Provider BC = new BouncyCastleProvider();
	static final String PIN = "123456";
	/**
	 * Placed in the certificate extension of both user certificates; CAUtilTest expects
	 * genUniqueId to return this value.
	 */
	static final String UNIQUE_ID = "SF12ab2" + "0123456789012345678901234567";

	final String alg;
	final KeyPair caKey;
	final java.security.cert.X509Certificate caCert;
	KeyPair signKey, encKey;
	java.security.cert.X509Certificate signCert, encCert;
	final byte[] seal = "GIF89a-seal-picture".getBytes();

	KeyIssuer(String alg) throws Exception {
		this.alg = alg;
		caKey = pair();
		// caCert is still null during this call, so issue uses the subject as issuer and
		// self-signs with caKey.
		caCert = issue("CN=Test CA,O=Test,C=CN", caKey, null);
	}

	boolean sm2() {
		// Any alg starting with "SM2" selects the sm2p256v1 curve and SM3withSM2; anything else
		// uses 1024-bit RSA with SHA1withRSA.
		return alg.startsWith("SM2");
	}

	String sigAlg() {
		return sm2() ? "SM3withSM2" : "SHA1withRSA";
	}

	KeyPair pair() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance(sm2() ? "EC" : "RSA", BC);
		if (sm2()) {
			g.initialize(new ECGenParameterSpec("sm2p256v1"));
		} else {
			g.initialize(1024);
		}
		return g.generateKeyPair();
	}

	/** A certificate for the key, signed by the CA (self-signed when the CA is not made yet). */
	java.security.cert.X509Certificate issue(String subject, KeyPair key, String uniqueId) throws Exception {
		// The serial comes from nanoTime, so certificates made in one run differ. Validity runs
		// from one minute ago to one day ahead, so the new certificate is already valid.
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(
				caCert == null ? new X500Name(subject) : new X500Name(caCert.getSubjectX500Principal().getName()),
				BigInteger.valueOf(System.nanoTime()), new Date(System.currentTimeMillis() - 60000),
				new Date(System.currentTimeMillis() + 86400000L), new X500Name(subject), key.getPublic());
		if (uniqueId != null) {
			// Non-critical UTF8String extension whose OID depends on the algorithm, which is why
			// SM2 unique-ID lookups under the RSA OID find nothing.
			b.addExtension(new org.bouncycastle.asn1.ASN1ObjectIdentifier(sm2() ? "1.2.156.112562.2.1.1.23" : "1.2.86.11.7.8"),
					false, new DERUTF8String(uniqueId));
		}
		return new JcaX509CertificateConverter().setProvider(BC).getCertificate(
				b.build(new JcaContentSignerBuilder(sigAlg()).setProvider(BC).build((caCert == null ? key : caKey).getPrivate())));
	}

	/** Writes a medium holding one container "ctn1" of the user, the PIN and (optionally) the seal picture. */
	void writeMedium(File file, String userName, boolean withSeal) throws Exception {
		signKey = pair();
		encKey = pair();
		signCert = issue("CN=" + userName + ",O=Test,C=CN", signKey, UNIQUE_ID);
		encCert = issue("CN=" + userName + ",O=Test,C=CN", encKey, UNIQUE_ID);
		// Removes any medium left by an earlier test before a new one is built at the same path.
		file.delete();
		Medium m = new Medium(file);
		// Usage 2 holds the signing key and 1 the encryption key, matching getCert types 2 and 1.
		m.writeKey("ctn1", alg, 2, signKey.getPrivate(), signCert.getEncoded());
		m.writeKey("ctn1", alg, 1, encKey.getPrivate(), encCert.getEncoded());
		// Names ctn1 as the default container, as read by getCertDefault.
		m.writeData("BJCAENVSN", "ctn1".getBytes());
		if (withSeal) {
			m.writeData("ESEAL", seal);
		}
		// Six tries, which is why the first wrong login returns 5.
		m.setPin(PIN, 6);
		m.save();
	}
}
