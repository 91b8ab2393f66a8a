// Stand-in for the wsecx security middleware that CAUtil wraps (a separate product with native libraries, not served here): its engine over BouncyCastle.
package cn.org.bjca.wsecx.core.asn1.x509;

/**
 * X509 DN；reverse 为 true 时从后向前解析
 */
@SuppressWarnings("deprecation")
public class X509Name extends org.bouncycastle.asn1.x509.X509Name {

	public X509Name(boolean reverse, String dirName) {
		super(reverse, dirName);
	}
}
