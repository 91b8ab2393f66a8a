// Stand-in for the wsecx security middleware that CAUtil wraps (a separate product with native libraries, not served here): its engine over BouncyCastle.
package cn.org.bjca.wsecx.outter.util;

import org.bouncycastle.asn1.x509.Certificate;

import cn.org.bjca.wsecx.core.asn1.x509.X509Name;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.encoder.Base64;

/**
 * BASE64 证书结构
 */
public class X509Cert {

	public static Structure x509CertStructure(String certB64) {
		byte[] der = Base64.decode(certB64);
		if (der == null) {
			throw new WSecurityEngineException(1002, "证书格式错误");
		}
		return new Structure(Certificate.getInstance(der));
	}

	public static class Structure {
		private final Certificate cert;

		Structure(Certificate cert) {
			this.cert = cert;
		}

		public X509Name getSubject() {
			return new X509Name(false, cert.getSubject().toString());
		}
	}
}
