/*
 * Runs CAUtil.verifyServer against a local DsvsServer to test mutual authentication. The server
 * gets a CA certificate for judging the client, plus a key and certificate to sign with. The
 * result arrives through KeyHostActivity.loginAuth. AsyncTasks run inline and the main looper is
 * idled, so the callback has been delivered before login returns.
 */
package cn.org.bjca.cert.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import cn.org.bjca.dsvs.DsvsServer;
import cn.org.bjca.wsecx.soft.SoftWirelessImpl;

@RunWith(RobolectricTestRunner.class)
public class DsvsLoginTest {

	private final KeyHostActivity activity = Robolectric.buildActivity(KeyHostActivity.class).setup().get();
	private KeyIssuer issuer;
	private KeyPair serverKey;
	private X509Certificate serverCert;

	@Before
	public void softKey() throws Exception {
		// Runs AsyncTasks on the calling thread, so verifyServer's background work finishes inside
		// the call.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		issuer = new KeyIssuer(WSecurityEngineManager.RSA);
		issuer.writeMedium(SoftWirelessImpl.storeFile(activity), "张三", true);
		CAUtil.getInstance().init(activity, WSecurityEngineManager.SOFT, WSecurityEngineManager.RSA, false);
		serverKey = issuer.pair();
		// The server certificate is issued by the same CA as the client's, so both sides can trust
		// each other.
		serverCert = issuer.issue("CN=DSVS,O=Test,C=CN", serverKey, null);
	}

	private DSVSEntity login(DsvsServer server) {
		try {
			// Reset, so a result left by an earlier login cannot pass this one.
			activity.loginAuth = null;
			CAUtil.getInstance().verifyServer(activity, server.url(), WSecurityEngineManager.RSA, KeyIssuer.PIN);
			shadowOf(Looper.getMainLooper()).idle();
			return activity.loginAuth;
		} finally {
			// Stopped in finally, so a failing assertion or exception does not leave the server
			// running.
			server.stop();
		}
	}

	@Test
	public void serverAndClientVerifyEachOther() throws Exception {
		DSVSEntity result = login(new DsvsServer(issuer.caCert, serverKey.getPrivate(), serverCert));
		assertEquals("身份认证成功", result.getMessage());
		assertEquals(0, result.getResultCode());
	}

	@Test
	public void failsWhenEitherSignatureDoesNotVerify() throws Exception {
		// The server signs with a fresh key that does not match serverCert, so the client reports
		// a signature failure with code -1.
		DSVSEntity badServer = login(new DsvsServer(issuer.caCert, issuer.pair().getPrivate(), serverCert));
		assertEquals(-1, badServer.getResultCode());
		assertEquals("验签失败", badServer.getMessage());

		// The server trusts an unrelated CA, so the client certificate is rejected and
		// authentication fails with -1.
		X509Certificate otherCa = new KeyIssuer(WSecurityEngineManager.RSA).caCert;
		DSVSEntity badClient = login(new DsvsServer(otherCa, serverKey.getPrivate(), serverCert));
		assertEquals(-1, badClient.getResultCode());
		assertEquals("身份认证失败", badClient.getMessage());
	}
}
