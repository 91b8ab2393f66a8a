// Stand-in for the wsecx security middleware that CAUtil wraps (a separate product with native libraries, not served here): its engine over BouncyCastle.
package cn.org.bjca.wsecx.soft;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.encoder.Base64;

/**
 * 介质：用户PIN（加盐摘要与剩余次数）、证书容器（每个容器 1 加密、2 签名两对密钥与证书）和数据项，
 * 以属性文件保存。
 */
public class Medium {

	private final File file;
	private final Properties p = new Properties();

	public Medium(File file) {
		this.file = file;
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			} catch (IOException e) {
				throw new WSecurityEngineException(1035, "介质读取失败:" + e.getMessage());
			}
		}
	}

	public void save() {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, "wsecx medium");
		} catch (IOException e) {
			throw new WSecurityEngineException(1035, "介质写入失败:" + e.getMessage());
		}
	}

	public String get(String key) {
		return p.getProperty(key);
	}

	public void set(String key, String value) {
		p.setProperty(key, value);
	}

	public byte[] readData(String name) {
		return Base64.decode(p.getProperty("data." + name));
	}

	/** data 为 null 时删除该数据项 */
	public void writeData(String name, byte[] data) {
		if (data == null) {
			p.remove("data." + name);
		} else {
			p.setProperty("data." + name, Base64.encode(data));
		}
	}

	public List<String> containers() {
		List<String> list = new ArrayList<String>();
		for (String k : p.stringPropertyNames()) {
			if (k.startsWith("ctn.") && k.endsWith(".alg")) {
				list.add(k.substring(4, k.length() - 4));
			}
		}
		return list;
	}

	/** 写入容器：type 1 加密，2 签名 */
	public void writeKey(String container, String alg, int type, PrivateKey key, byte[] certDer) {
		p.setProperty("ctn." + container + ".alg", alg);
		p.setProperty("ctn." + container + "." + type + ".key", Base64.encode(key.getEncoded()));
		p.setProperty("ctn." + container + "." + type + ".cert", Base64.encode(certDer));
	}

	/** 写入新生成的密钥对：证书签发前只有私钥，公钥留待写回证书时核对 */
	public void writeKeyPair(String container, String alg, int type, KeyPair pair) {
		String prefix = "ctn." + container + "." + type;
		p.setProperty("ctn." + container + ".alg", alg);
		p.setProperty(prefix + ".key", Base64.encode(pair.getPrivate().getEncoded()));
		p.setProperty(prefix + ".pub", Base64.encode(pair.getPublic().getEncoded()));
		p.remove(prefix + ".cert");
	}

	/** 写回签发的证书：证书公钥须与容器中生成的密钥对应 */
	public void writeCert(String container, int type, String certB64) {
		String pub = p.getProperty("ctn." + container + "." + type + ".pub");
		byte[] certKey = certificate(certB64).getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
		if (pub == null || !Arrays.equals(certKey,
				SubjectPublicKeyInfo.getInstance(Base64.decode(pub)).getPublicKeyData().getBytes())) {
			throw new WSecurityEngineException(1002, "证书与容器密钥不匹配:" + container);
		}
		p.setProperty("ctn." + container + "." + type + ".cert", certB64);
	}

	public void removeContainer(String container) {
		for (String k : p.stringPropertyNames()) {
			if (k.startsWith("ctn." + container + ".")) {
				p.remove(k);
			}
		}
	}

	public String cert(String container, int type) {
		String cert = p.getProperty("ctn." + container + "." + type + ".cert");
		if (cert == null) {
			throw new WSecurityEngineException(1004, "容器内无证书:" + container + "/" + type);
		}
		return cert;
	}

	public PrivateKey key(String container, int type) {
		String key = p.getProperty("ctn." + container + "." + type + ".key");
		if (key == null) {
			throw new WSecurityEngineException(1004, "容器内无私钥:" + container + "/" + type);
		}
		try {
			return BouncyCastleProvider.getPrivateKey(PrivateKeyInfo.getInstance(Base64.decode(key)));
		} catch (IOException e) {
			throw new WSecurityEngineException(1004, "私钥格式错误");
		}
	}

	public static Certificate certificate(String certB64) {
		byte[] der = Base64.decode(certB64);
		if (der == null || der.length == 0) {
			throw new WSecurityEngineException(1002, "证书格式错误");
		}
		try {
			return Certificate.getInstance(der);
		} catch (RuntimeException e) {
			throw new WSecurityEngineException(1002, "证书格式错误");
		}
	}

	/** 设置用户PIN及最大重试次数 */
	public void setPin(String pin, int maxTries) {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		p.setProperty("pin.salt", Base64.encode(salt));
		p.setProperty("pin.hash", hash(salt, pin));
		p.setProperty("pin.max", String.valueOf(maxTries));
		p.setProperty("pin.tries", String.valueOf(maxTries));
	}

	/**
	 * 校验PIN并保存剩余次数
	 * @return 0 正确；1008 未初始化；1009 已锁定；其他为剩余次数
	 */
	public int verifyPin(String pin) {
		String h = p.getProperty("pin.hash");
		if (h == null) {
			return 1008;
		}
		int tries = Integer.parseInt(p.getProperty("pin.tries"));
		if (tries <= 0) {
			return 1009;
		}
		if (h.equals(hash(Base64.decode(p.getProperty("pin.salt")), pin))) {
			p.setProperty("pin.tries", p.getProperty("pin.max"));
			save();
			return 0;
		}
		p.setProperty("pin.tries", String.valueOf(--tries));
		save();
		return tries == 0 ? 1009 : tries;
	}

	private static String hash(byte[] salt, String pin) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(salt);
			return Base64.encode(md.digest(pin.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new WSecurityEngineException(-1, e.getMessage());
		}
	}
}
