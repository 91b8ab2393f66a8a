/*
 * Produces random strings, the client half of two-party RSA and SM2 signatures, and the AES
 * wrapping of the stored key share and of the saved PIN. buildSignDataList reads the certificate
 * and the encrypted share for the chosen algorithm and mode, unwraps the share with pinCipher,
 * then fills each entry's signature with rsaPart or sm2Part output. pinCipher only round-trips
 * when the same PIN, ID and column are used on write and on read. The one SecureRandom is shared
 * by randomString and the SM2 nonces.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.util.Base64;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 随机数与协同签名的客户端部分。
 * <p>
 * 每张协同证书的客户端密钥分量保存在列 _算法_用途_RANDOM（如 _SM2_SIGN_RANDOM），内容为分量经
 * pinCipher（由PIN、MSSP ID与列名派生的 AES-CTR 密钥）加密后的 Base64。PIN错误时解出的分量不对，
 * 服务端合成的签名验不过，由服务端计错。
 * <ul>
 * <li>RSA：d = d1 + d2 (mod φ(n))。客户端对 PKCS#1 v1.5 编码的摘要 m 计算 m^d1 mod n，
 * 服务端乘以 m^d2 mod n 得到签名。</li>
 * <li>SM2：公钥 P = ((d1·d2)^-1 - 1)·G。signinit 的每条数据在 signParame 中带服务端的 Q2 = k2·G
 * （Base64，非压缩点）。客户端取随机 k1、k3，R = k3·Q2 + k1·G，r = (e + R.x) mod n，
 * c2 = d1·k3，c3 = d1·(r + k1)，签名字段为 Base64(r‖c2‖c3)；服务端 s = d2·k2·c2 + d2·c3 - r。</li>
 * </ul>
 * 待签数据在 SignDataInfos.data（Base64）；数据类型含 HASH 时即为摘要。
 */
public class RandomUtil {

    private static final SecureRandom random = new SecureRandom();
    /**
     * 62 symbols; randomString draws each position uniformly from them.
     */
    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    /**
     * The user ID hashed into Z; its 16 bytes give the bit count 128 that is written first as the
     * two bytes 0x00 0x80.
     */
    private static final byte[] SM2_USER_ID = "1234567812345678".getBytes();

    /**
     * Zero or negative length returns an empty string; each character is drawn independently, so
     * repeats are possible.
     */
    public static String randomString(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return text.toString();
    }

    /**
     * Mutates each entry in place and returns the same list; even an empty list still requires the
     * certificate and share to exist and still decrypts the share.
     */
    public static List<SignDataInfos> buildSignDataList(Context context, List<SignDataInfos> list, String signAlg, String signMode,
                                                        String hashAlg, String msspID, String pin) throws SignetException {
        // Picks the storage column, e.g. signAlg SHA256WithRSA with signMode sign gives _RSA_SIGN,
        // read as _RSA_SIGN_CERT and _RSA_SIGN_RANDOM; any mode other than AUTH, in any case, maps
        // to SIGN.
        String column = "_" + (signAlg.contains("RSA") ? "RSA" : "SM2") + "_" + ("AUTH".equalsIgnoreCase(signMode) ? "AUTH" : "SIGN");
        CoreDataManager data = CoreDataManager.getInstance(context);
        String cert = data.getValue(msspID, column + "_CERT");
        String share = data.getValue(msspID, column + "_RANDOM");
        // Both columns must be present; StringUtil.isEmpty also treats the text null as missing.
        if (StringUtil.isEmpty(cert) || StringUtil.isEmpty(share)) {
            throw new SignetException("0x14300001", "本地无证书");
        }
        // The decrypted bytes are read as an unsigned big-endian integer, so a wrong PIN yields a
        // different d1 instead of an exception.
        BigInteger d1 = new BigInteger(1, pinCipher(pin, msspID, column + "_RANDOM", Base64.decode(share, Base64.NO_WRAP)));
        // The subject public key bit string: a DER RSAPublicKey for RSA certificates, an encoded
        // curve point for SM2.
        byte[] publicKey = Certificate.getInstance(StringUtil.toBytes(cert)).getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
        // A hash algorithm name containing HASH, in any case, means data already holds the digest;
        // null means raw data.
        boolean hashed = hashAlg != null && hashAlg.toUpperCase().contains("HASH");
        for (SignDataInfos info : list) {
            byte[] content = Base64.decode(info.getData(), Base64.NO_WRAP);
            // The RSA check is case-sensitive; every signAlg without uppercase RSA goes to SM2,
            // which needs signParame on each entry.
            byte[] partial = signAlg.contains("RSA")
                    ? rsaPart(publicKey, d1, signAlg, content, hashed)
                    : sm2Part(publicKey, d1, Base64.decode(info.getSignParame(), Base64.NO_WRAP), content, hashed);
            info.setSignature(Base64.encodeToString(partial, Base64.NO_WRAP));
        }
        return list;
    }

    /**
     * Returns m^d1 mod n as exactly k bytes, where m is the PKCS#1 v1.5 block for the digest; any
     * parse or arithmetic error becomes a SignetException carrying the message.
     */
    private static byte[] rsaPart(byte[] publicKey, BigInteger d1, String signAlg, byte[] content, boolean hashed) throws SignetException {
        try {
            BigInteger n = org.bouncycastle.asn1.pkcs.RSAPublicKey.getInstance(publicKey).getModulus();
            // SHA1 in any case picks SHA-1; every other name picks SHA-256.
            boolean sha1 = signAlg.toUpperCase().contains("SHA1");
            ASN1Encodable oid = sha1 ? OIWObjectIdentifiers.idSHA1 : NISTObjectIdentifiers.id_sha256;
            // A pre-hashed input is used as given; its length is not compared with the chosen
            // algorithm.
            byte[] hash = hashed ? content : digest(sha1 ? new SHA1Digest() : new SHA256Digest(), content);
            byte[] digestInfo = new DigestInfo(new AlgorithmIdentifier((org.bouncycastle.asn1.ASN1ObjectIdentifier) oid, DERNull.INSTANCE), hash).getEncoded("DER");
            // Modulus length in bytes, rounded up: a 2048-bit n gives k = 256.
            int k = (n.bitLength() + 7) / 8;
            byte[] em = new byte[k];
            // em[0] stays 0, which keeps the block below n; em[1] = 1 marks block type 1.
            em[1] = 1;
            // For k = 256 and a 51-byte SHA-256 DigestInfo the loop fills indices 2 to 203 with
            // 0xff, leaving em[204] as the zero separator before the DigestInfo at 205 to 255.
            for (int i = 2; i < k - digestInfo.length - 1; i++) em[i] = (byte) 0xff;
            System.arraycopy(digestInfo, 0, em, k - digestInfo.length, digestInfo.length);
            // Left-pads the result to k bytes so every partial has the modulus length even when
            // the power has leading zero bytes.
            return BigIntegers.asUnsignedByteArray(k, new BigInteger(1, em).modPow(d1, n));
        } catch (Exception e) {
            throw new SignetException("签名失败 : " + e.getMessage());
        }
    }

    /**
     * Returns 96 bytes r‖c2‖c3; e is either the supplied digest or SM3(Z‖content) computed from
     * the certificate key.
     */
    private static byte[] sm2Part(byte[] publicKey, BigInteger d1, byte[] serverPoint, byte[] content, boolean hashed) {
        X9ECParameters sm2 = GMNamedCurves.getByOID(GMObjectIdentifiers.sm2p256v1);
        BigInteger n = sm2.getN();
        byte[] e = content;
        if (!hashed) {
            // The point must be normalized before its affine coordinates are read into Z.
            ECPoint p = sm2.getCurve().decodePoint(publicKey).normalize();
            SM3Digest z = new SM3Digest();
            int bits = SM2_USER_ID.length * 8;
            // ENTL: the user ID length in bits as two big-endian bytes, 128 giving 0x00 0x80.
            z.update((byte) (bits >> 8));
            z.update((byte) bits);
            // Z covers the ID, curve coefficients a and b, base point G and public key P, each
            // field element encoded as 32 bytes.
            for (byte[] part : new byte[][]{SM2_USER_ID, sm2.getCurve().getA().getEncoded(), sm2.getCurve().getB().getEncoded(),
                    sm2.getG().getAffineXCoord().getEncoded(), sm2.getG().getAffineYCoord().getEncoded(),
                    p.getAffineXCoord().getEncoded(), p.getAffineYCoord().getEncoded()}) {
                z.update(part, 0, part.length);
            }
            byte[] zValue = new byte[32];
            z.doFinal(zValue, 0);
            // e = SM3(Z‖message), the value the finished signature is verified against under P.
            SM3Digest m = new SM3Digest();
            m.update(zValue, 0, 32);
            m.update(content, 0, content.length);
            e = new byte[32];
            m.doFinal(e, 0);
        }
        // Q2 comes from signParame as an encoded point; an invalid encoding makes decodePoint
        // throw, and sm2Part does not catch it.
        ECPoint q2 = sm2.getCurve().decodePoint(serverPoint);
        // Both nonces are drawn fresh per entry in [1, n-1], so signing the same data twice gives
        // different output.
        BigInteger k1 = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), random);
        BigInteger k3 = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), random);
        // R = k3·Q2 + k1·G, normalized so its affine x can be read.
        ECPoint r1 = q2.multiply(k3).add(sm2.getG().multiply(k1)).normalize();
        BigInteger r = new BigInteger(1, e).add(r1.getAffineXCoord().toBigInteger()).mod(n);
        BigInteger c2 = d1.multiply(k3).mod(n);
        BigInteger c3 = d1.multiply(r.add(k1)).mod(n);
        byte[] out = new byte[96];
        // Each value is reduced mod n, so it fits in 32 bytes and is left-padded to exactly 32.
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, r), 0, out, 0, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, c2), 0, out, 32, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, c3), 0, out, 64, 32);
        return out;
    }

    /**
     * Feeds the whole array in one update and returns a digest sized by the algorithm: 20 bytes
     * for SHA-1, 32 for SHA-256.
     */
    private static byte[] digest(Digest digest, byte[] data) {
        byte[] out = new byte[digest.getDigestSize()];
        digest.update(data, 0, data.length);
        digest.doFinal(out, 0);
        return out;
    }

    /**
     * Keys for both ciphers come from this hash of UTF-8 text; only its first 16 bytes are used,
     * giving AES-128.
     */
    private static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
    }

    /**
     * 密钥分量的加解密（AES-CTR，加密与解密是同一运算），密钥由PIN、MSSP ID与列名派生
     */
    public static byte[] pinCipher(String pin, String msspId, String column, byte[] data) throws SignetException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // The colon separators keep PIN 12 with ID 3 distinct from PIN 1 with ID 23.
            byte[] key = sha256(pin + ":" + msspId + ":" + column);
            // CTR with a fixed starting counter XORs the same keystream on every call, so both
            // directions use ENCRYPT_MODE and output length equals input length.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(new byte[16]));
            // Any length is accepted, including empty input, because CTR needs no padding.
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new SignetException("异常:" + e.getMessage());
        }
    }

    /**
     * 启用指纹时保存的PIN的加解密（AES-CBC），密钥由本机的 SEED_RANDOM、设备标识与MSSP ID派生，iv 为 Base64
     */
    public static String fingerCipher(Context context, String msspId, String iv, String text, boolean encrypt) throws SignetException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The three parts are joined with no separator; SEED_RANDOM and the device ID must be
            // unchanged between encrypting and decrypting or the PIN cannot be recovered.
            byte[] key = sha256(AppConfig.getString(context, "SEED_RANDOM") + DeviceIdUtil.getDeviceId(context) + msspId);
            // iv must decode to 16 bytes, and the same iv is required to decrypt.
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"),
                    new IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP)));
            // Encrypting takes plain text and returns Base64; decrypting takes Base64 and returns
            // the text; a wrong key usually fails the padding check and becomes a SignetException.
            return encrypt ? Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP)
                    : new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            throw new SignetException("异常:" + e.getMessage());
        }
    }
}
