// Stand-in for the DSVS signature verification server (DSVSServlet/DSVSServe), run on 127.0.0.1: it signs a random with a certificate of its own and verifies the client's signature and certificate.
package cn.org.bjca.dsvs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DsvsServer {

	public static final String PATH = "/DSVSServlet/DSVSServe";
	private static final Provider BC = new BouncyCastleProvider();

	private final HttpServer server;
	private final X509Certificate trustedCa;
	private final PrivateKey key;
	private final X509Certificate cert;
	/** Randoms handed out and not yet answered. */
	private final Set<String> randoms = ConcurrentHashMap.newKeySet();

	/**
	 * @param trustedCa the CA whose client certificates the server accepts
	 * @param key,cert  the server's own signing key and certificate
	 */
	public DsvsServer(X509Certificate trustedCa, PrivateKey key, X509Certificate cert) throws IOException {
		this.trustedCa = trustedCa;
		this.key = key;
		this.cert = cert;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private static String sigAlg(String algType) {
		return algType != null && algType.startsWith("SM2") ? "SM3withSM2" : "SHA1withRSA";
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		int status = 200;
		try {
			if ("1".equals(form.get("businessId"))) {
				byte[] random = new byte[32];
				new SecureRandom().nextBytes(random);
				String oriRandom = Base64.getEncoder().encodeToString(random);
				Signature s = Signature.getInstance(sigAlg(form.get("algType")), BC);
				s.initSign(key);
				s.update(random);
				randoms.add(oriRandom);
				ex.getResponseHeaders().add("certValue", Base64.getEncoder().encodeToString(cert.getEncoded()));
				ex.getResponseHeaders().add("signValue", Base64.getEncoder().encodeToString(s.sign()));
				ex.getResponseHeaders().add("oriRandom", oriRandom);
			} else if ("2".equals(form.get("businessId"))) {
				ex.getResponseHeaders().add("dsvsVerify", verifyClient(form) ? "TRUE" : "FALSE");
			} else {
				status = 400;
			}
		} catch (Exception e) {
			status = 500;
		}
		ex.sendResponseHeaders(status, -1);
		ex.close();
	}

	/** The client's certificate must be issued by the trusted CA and in force; its signature must cover a random this server gave out. */
	private boolean verifyClient(Map<String, String> form) {
		try {
			X509Certificate client = (X509Certificate) CertificateFactory.getInstance("X.509", BC).generateCertificate(
					new ByteArrayInputStream(Base64.getDecoder().decode(form.get("androidCert"))));
			client.checkValidity();
			client.verify(trustedCa.getPublicKey(), BC);
			byte[] sig = Base64.getDecoder().decode(form.get("androidSignValue"));
			for (String r : randoms) {
				Signature s = Signature.getInstance(sigAlg(form.get("algType")), BC);
				s.initVerify(client.getPublicKey());
				s.update(r.getBytes(StandardCharsets.UTF_8));
				if (s.verify(sig)) {
					return randoms.remove(r);
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
}
