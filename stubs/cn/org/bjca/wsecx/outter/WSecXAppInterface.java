// Stand-in for the wsecx security middleware that CAUtil wraps (a separate product with native libraries, not served here): its engine over BouncyCastle.
package cn.org.bjca.wsecx.outter;

import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;

/**
 * APP所需业务接口；type/flag：1 加密证书，2 签名证书
 */
public interface WSecXAppInterface {
	String encodeP7EnvelopedData(byte[] data, String receiverCert) throws WSecurityEngineException;

	byte[] genRandom(int size) throws WSecurityEngineException;

	String getCert(String container, int flag) throws WSecurityEngineException;

	byte[] getExtCertInfo(String cert, String oid) throws WSecurityEngineException;

	Object getCertInfo(String cert, int infoType) throws WSecurityEngineException;

	byte[] priKeyDecrypt(byte[] data, int certType) throws WSecurityEngineException;

	byte[] pubKeyEncrypt(String cert, byte[] data) throws WSecurityEngineException;

	String signData(byte[] data, int type, boolean cover) throws WSecurityEngineException;

	String signSignedDataPkcs7(byte[] data, boolean attach, boolean withCert) throws WSecurityEngineException;

	String signEleStamp(String data, long time, int sealType, int timeFlag, String keyType) throws WSecurityEngineException;

	String signEleStamp(String data, String picture, int sealType, String keyType) throws WSecurityEngineException;

	String symmEncryptData(byte[] key, byte[] plain) throws WSecurityEngineException;

	String symmDecryptData(byte[] key, byte[] data) throws WSecurityEngineException;

	boolean verifyEleStamp(String data, String stamp, String cert) throws WSecurityEngineException;

	/** isP7 为 false 时 (证书, 原文, 签名值)；为 true 时 (P7签名, 原文, 未用) */
	boolean verifySignedData(String certOrP7, byte[] data, byte[] signature, boolean isP7) throws WSecurityEngineException;
}
