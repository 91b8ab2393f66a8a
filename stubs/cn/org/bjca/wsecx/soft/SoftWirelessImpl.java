// Stand-in for the wsecx security middleware that CAUtil wraps (a separate product with native libraries, not served here): its engine over BouncyCastle.
package cn.org.bjca.wsecx.soft;

import android.content.Context;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.KeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.AsymmetricKeyWrapper;
import org.bouncycastle.operator.GenericKey;
import org.bouncycastle.operator.OperatorException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.Store;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cn.org.bjca.wsecx.interfaces.BluetoothKeyListener;
import cn.org.bjca.wsecx.interfaces.ConnectionDevice;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.IWSecurityEngine;
import cn.org.bjca.wsecx.outter.WSecXAppInterface;
import cn.org.bjca.wsecx.outter.WSecXCertContainerInterface;
import cn.org.bjca.wsecx.outter.WSecXDataInterface;
import cn.org.bjca.wsecx.outter.WSecXDevicePinInterface;
import cn.org.bjca.wsecx.outter.encoder.Base64;
import cn.org.bjca.wsecx.outter.res.ContainerConfig;

/**
 * 软件引擎：介质保存在应用存储 files/wsecx/soft.wsx 中。
 * 非对称算法按 ContainerConfig：RSA-1024 (SHA1withRSA, RSA/PKCS1, 3DES) 或 SM2-256 (SM3withSM2, SM2, SM4)。
 */
public class SoftWirelessImpl implements IWSecurityEngine, WSecXAppInterface, WSecXDataInterface,
		WSecXCertContainerInterface, WSecXDevicePinInterface {

	static final Provider BC = new BouncyCastleProvider();

	/** 当前容器名称所在的数据项 */
	public static final String CUR_CONTAINER = "BJCAENVSN";

	protected Context context;
	private ContainerConfig config = new ContainerConfig();
	private boolean login = false;

	public static File storeFile(Context context) {
		return new File(context.getFilesDir(), "wsecx/soft.wsx");
	}

	/** 本引擎的介质 */
	protected Medium medium() {
		if (context == null) {
			throw new WSecurityEngineException(1035, "没有找到匹配的设备介质");
		}
		return new Medium(storeFile(context));
	}

	private String container(Medium m, String name) {
		if (name == null) {
			byte[] cur = m.readData(CUR_CONTAINER);
			List<String> all = m.containers();
			name = cur != null ? new String(cur, StandardCharsets.UTF_8) : all.isEmpty() ? null : all.get(0);
		}
		if (name == null || !m.containers().contains(name)) {
			throw new WSecurityEngineException(1004, "证书容器不存在:" + name);
		}
		return name;
	}

	private PrivateKey privateKey(int type) {
		if (!isLogin()) {
			throw new WSecurityEngineException(1003, "用户未登录");
		}
		if (type != 1 && type != 2) {
			throw new WSecurityEngineException(1002, "keyType非法");
		}
		Medium m = medium();
		return m.key(container(m, null), type);
	}

	private static PublicKey publicKey(String cert) {
		try {
			return BouncyCastleProvider.getPublicKey(Medium.certificate(cert).getSubjectPublicKeyInfo());
		} catch (java.io.IOException e) {
			throw new WSecurityEngineException(1002, "证书公钥错误");
		}
	}

	private String signAlg() {
		return config.isSM2() ? "SM3withSM2" : "SHA1withRSA";
	}

	private String asymmCipher() {
		return config.isSM2() ? "SM2" : "RSA/ECB/PKCS1Padding";
	}

	private static WSecurityEngineException fail(int id, Exception e) {
		return new WSecurityEngineException(id, e.getClass().getSimpleName() + ":" + e.getMessage());
	}

	private byte[] sign(PrivateKey key, byte[] data) {
		try {
			Signature s = Signature.getInstance(signAlg(), BC);
			s.initSign(key);
			s.update(data);
			return s.sign();
		} catch (GeneralSecurityException e) {
			throw fail(1005, e);
		}
	}

	private boolean verify(PublicKey key, byte[] data, byte[] signature) {
		try {
			Signature s = Signature.getInstance(signAlg(), BC);
			s.initVerify(key);
			s.update(data);
			return s.verify(signature);
		} catch (SignatureException e) {
			return false;
		} catch (GeneralSecurityException e) {
			throw fail(1005, e);
		}
	}

	private static byte[] crypt(String alg, int mode, Key key, byte[] data) {
		try {
			Cipher c = Cipher.getInstance(alg, BC);
			c.init(mode, key, new SecureRandom());
			return c.doFinal(data);
		} catch (GeneralSecurityException | RuntimeException e) {
			// A block too large for the key (BouncyCastle's DataLengthException) is a failure too.
			throw fail(1005, e);
		}
	}

	// ---------------- IWSecurityEngine ----------------

	public WSecXAppInterface loadWSecXAppInterface() {
		return this;
	}

	public WSecXDataInterface loadWSecXDataInterface() {
		return this;
	}

	public WSecXCertContainerInterface loadWSecXCertContainerInterface() {
		return this;
	}

	public WSecXDevicePinInterface loadWSecXDevicePinInterface() {
		return this;
	}

	public List<String> getContainerList() {
		return medium().containers();
	}

	public ContainerConfig getContainerConfig() {
		return config;
	}

	public void setContainerConfig(ContainerConfig config) {
		this.config = config;
	}

	/** type 3：设备序列号，首次读取时生成 */
	public String getDeviceInfo(int type) {
		if (type != 3) {
			throw new WSecurityEngineException(1002, "不支持的设备信息类型:" + type);
		}
		Medium m = medium();
		if (m.get("sn") == null) {
			byte[] sn = new byte[8];
			new SecureRandom().nextBytes(sn);
			m.set("sn", String.format("%016X", new java.math.BigInteger(1, sn)));
			m.save();
		}
		return m.get("sn");
	}

	public boolean isLogin() {
		return login && isConnect();
	}

	public int login(String pin) {
		int r = medium().verifyPin(pin);
		login = r == 0;
		return r;
	}

	public boolean isConnect() {
		return context != null;
	}

	public int logout() {
		login = false;
		return 0;
	}

	public int disconnectDevice() {
		return 0;
	}

	public int connectDevice(String deviceId, String password) {
		return 1035;
	}

	public int register(Context context, BluetoothKeyListener listener) {
		return 0;
	}

	public int setEnv(Context context) {
		this.context = context;
		return 1;
	}

	public List<ConnectionDevice> findDevices() {
		return new ArrayList<ConnectionDevice>();
	}

	// ---------------- WSecXDataInterface / WSecXDevicePinInterface ----------------

	public byte[] readData(String name) {
		return medium().readData(name);
	}

	public void writeData(String name, byte[] data) {
		Medium m = medium();
		m.writeData(name, data);
		m.save();
	}

	public void initUserPin(String pin, int lockNum) {
		Medium m = medium();
		m.setPin(pin, lockNum);
		m.save();
	}

	public int modifyUserPin(String oldPin, String newPin) {
		Medium m = medium();
		int r = m.verifyPin(oldPin);
		if (r == 0) {
			m.setPin(newPin, Integer.parseInt(m.get("pin.max")));
			m.save();
		}
		return r;
	}

	// ---------------- WSecXCertContainerInterface ----------------

	public String genCertRequest(String container, int type, String subject) {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance(config.isSM2() ? "EC" : "RSA", BC);
			if (config.isSM2()) {
				g.initialize(new ECGenParameterSpec("sm2p256v1"));
			} else {
				g.initialize(1024);
			}
			KeyPair pair = g.generateKeyPair();
			Medium m = medium();
			m.writeKeyPair(container, config.isSM2() ? "SM2-256" : "RSA-1024", type, pair);
			m.save();
			return Base64.encode(new JcaPKCS10CertificationRequestBuilder(new X500Name(subject), pair.getPublic())
					.build(new JcaContentSignerBuilder(signAlg()).setProvider(BC).build(pair.getPrivate())).getEncoded());
		} catch (Exception e) {
			throw fail(1020, e);
		}
	}

	public void importCert(String container, int type, String cert) {
		Medium m = medium();
		m.writeCert(container, type, cert);
		m.save();
	}

	public void deleteContainer(String container) {
		Medium m = medium();
		m.removeContainer(container);
		byte[] cur = m.readData(CUR_CONTAINER);
		if (cur != null && container.equals(new String(cur, StandardCharsets.UTF_8))) {
			m.writeData(CUR_CONTAINER, null);
		}
		m.save();
	}

	// ---------------- WSecXAppInterface ----------------

	public String getCert(String container, int flag) {
		Medium m = medium();
		return m.cert(container(m, container), flag);
	}

	/** infoType 17：主题名称 (CN) */
	public Object getCertInfo(String cert, int infoType) {
		if (infoType != 17) {
			throw new WSecurityEngineException(1002, "不支持的证书信息类型:" + infoType);
		}
		RDN[] cn = Medium.certificate(cert).getSubject().getRDNs(BCStyle.CN);
		return cn.length == 0 ? "" : IETFUtils.valueToString(cn[0].getFirst().getValue());
	}

	/** 证书扩展项的值；字符串类型返回其文本 */
	public byte[] getExtCertInfo(String cert, String oid) {
		Extensions exts = Medium.certificate(cert).getTBSCertificate().getExtensions();
		Extension ext = exts == null ? null : exts.getExtension(new ASN1ObjectIdentifier(oid));
		if (ext == null) {
			return null;
		}
		byte[] octets = ext.getExtnValue().getOctets();
		try {
			ASN1Primitive v = ASN1Primitive.fromByteArray(octets);
			if (v instanceof ASN1String) {
				return ((ASN1String) v).getString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			// 非 ASN.1 编码的扩展值按原样返回
		}
		return octets;
	}

	public byte[] genRandom(int size) {
		byte[] r = new byte[size];
		new SecureRandom().nextBytes(r);
		return r;
	}

	public String signData(byte[] data, int type, boolean cover) {
		return Base64.encode(sign(privateKey(type), data));
	}

	public boolean verifySignedData(String certOrP7, byte[] data, byte[] signature, boolean isP7) {
		if (certOrP7 == null) {
			throw new WSecurityEngineException(1027, "证书或签名为空");
		}
		if (!isP7) {
			if (data == null || signature == null) {
				throw new WSecurityEngineException(1027, "原文或签名值为空");
			}
			return verify(publicKey(certOrP7), data, signature);
		}
		try {
			byte[] p7 = Base64.decode(certOrP7);
			CMSSignedData signed = new CMSSignedData(p7);
			if (signed.getSignedContent() == null) {
				signed = new CMSSignedData(new CMSProcessableByteArray(data), p7);
			} else if (data != null && !Arrays.equals(data, (byte[]) signed.getSignedContent().getContent())) {
				return false;
			}
			Store<X509CertificateHolder> certs = signed.getCertificates();
			Collection<SignerInformation> signers = signed.getSignerInfos().getSigners();
			for (SignerInformation si : signers) {
				@SuppressWarnings("unchecked")
				Collection<X509CertificateHolder> match = certs.getMatches(si.getSID());
				if (match.isEmpty() || !si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC)
						.build(match.iterator().next()))) {
					return false;
				}
			}
			return !signers.isEmpty();
		} catch (Exception e) {
			return false;
		}
	}

	public String signSignedDataPkcs7(byte[] data, boolean attach, boolean withCert) {
		PrivateKey key = privateKey(2);
		try {
			X509CertificateHolder cert = new X509CertificateHolder(Base64.decode(getCert(null, 2)));
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
					.build(new JcaContentSignerBuilder(signAlg()).setProvider(BC).build(key), cert));
			if (withCert) {
				gen.addCertificate(cert);
			}
			return Base64.encode(gen.generate(new CMSProcessableByteArray(data), attach).getEncoded());
		} catch (Exception e) {
			throw fail(1039, e);
		}
	}

	public String encodeP7EnvelopedData(byte[] data, String receiverCert) {
		try {
			final X509CertificateHolder holder = new X509CertificateHolder(Base64.decode(receiverCert));
			final PublicKey pub = publicKey(receiverCert);
			CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
			if (config.isSM2()) {
				gen.addRecipientInfoGenerator(new KeyTransRecipientInfoGenerator(
						new IssuerAndSerialNumber(holder.toASN1Structure()),
						new AsymmetricKeyWrapper(new AlgorithmIdentifier(GMObjectIdentifiers.sm2encrypt)) {
							public byte[] generateWrappedKey(GenericKey key) throws OperatorException {
								Object k = key.getRepresentation();
								return crypt("SM2", Cipher.ENCRYPT_MODE, pub, k instanceof Key ? ((Key) k).getEncoded() : (byte[]) k);
							}
						}) {
				});
			} else {
				gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(
						new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().setProvider(BC).getCertificate(holder))
						.setProvider(BC));
			}
			return Base64.encode(gen.generate(new CMSProcessableByteArray(data),
					new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).setProvider(BC).build()).getEncoded());
		} catch (WSecurityEngineException e) {
			throw e;
		} catch (Exception e) {
			throw fail(1040, e);
		}
	}

	public byte[] pubKeyEncrypt(String cert, byte[] data) {
		return crypt(asymmCipher(), Cipher.ENCRYPT_MODE, publicKey(cert), data);
	}

	public byte[] priKeyDecrypt(byte[] data, int certType) {
		return crypt(asymmCipher(), Cipher.DECRYPT_MODE, privateKey(certType), data);
	}

	private SecretKeySpec symmKey(byte[] key) {
		return config.isSM2() ? new SecretKeySpec(key, "SM4") : new SecretKeySpec(key, "DESede");
	}

	private String symmAlg() {
		return config.isSM2() ? "SM4/ECB/PKCS5Padding" : "DESede/ECB/PKCS5Padding";
	}

	public String symmEncryptData(byte[] key, byte[] plain) {
		return Base64.encode(crypt(symmAlg(), Cipher.ENCRYPT_MODE, symmKey(key), plain));
	}

	public String symmDecryptData(byte[] key, byte[] data) {
		return new String(crypt(symmAlg(), Cipher.DECRYPT_MODE, symmKey(key), data), StandardCharsets.UTF_8);
	}

	// ---------------- 电子印章 ----------------
	// 印章值：BASE64(SEQUENCE{ INTEGER 类型, UTF8String 印章图片或印章信息, GeneralizedTime 时间,
	//                         OCTET STRING 签章证书, OCTET STRING 签名值 })
	// 签名原文：SEQUENCE{ UTF8String 原文, INTEGER 类型, UTF8String 印章, GeneralizedTime 时间 } 的 DER 编码

	private static byte[] stampTbs(String data, ASN1Integer sealType, ASN1UTF8String seal, ASN1GeneralizedTime time)
			throws java.io.IOException {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new DERUTF8String(data));
		v.add(sealType);
		v.add(seal);
		v.add(time);
		return new DERSequence(v).getEncoded();
	}

	private String stamp(String data, String seal, Date time, int sealType, String keyType) {
		int type = "1".equals(keyType) ? 1 : 2;
		PrivateKey key = privateKey(type);
		try {
			ASN1Integer t = new ASN1Integer(sealType);
			DERUTF8String s = new DERUTF8String(seal);
			ASN1GeneralizedTime g = new ASN1GeneralizedTime(time);
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(t);
			v.add(s);
			v.add(g);
			v.add(new DEROctetString(Base64.decode(getCert(null, type))));
			v.add(new DEROctetString(sign(key, stampTbs(data, t, s, g))));
			return Base64.encode(new DERSequence(v).getEncoded());
		} catch (java.io.IOException e) {
			throw fail(1041, e);
		}
	}

	public String signEleStamp(String data, String picture, int sealType, String keyType) {
		return stamp(data, picture, new Date(), sealType, keyType);
	}

	public String signEleStamp(String data, long time, int sealType, int flag, String keyType) {
		return stamp(data, "", new Date(time), sealType, keyType);
	}

	public boolean verifyEleStamp(String data, String stamp, String cert) {
		try {
			ASN1Sequence seq = ASN1Sequence.getInstance(Base64.decode(stamp));
			byte[] signer = DEROctetString.getInstance(seq.getObjectAt(3)).getOctets();
			if (cert != null && cert.length() > 0 && !Arrays.equals(signer, Base64.decode(cert))) {
				return false;
			}
			byte[] tbs = stampTbs(data, ASN1Integer.getInstance(seq.getObjectAt(0)),
					ASN1UTF8String.getInstance(seq.getObjectAt(1)), ASN1GeneralizedTime.getInstance(seq.getObjectAt(2)));
			return verify(publicKey(Base64.encode(signer)), tbs,
					DEROctetString.getInstance(seq.getObjectAt(4)).getOctets());
		} catch (WSecurityEngineException e) {
			throw e;
		} catch (Exception e) {
			return false;
		}
	}
}
