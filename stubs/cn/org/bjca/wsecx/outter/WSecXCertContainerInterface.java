// Stand-in for the wsecx security middleware that CAUtil wraps (a separate product with native libraries, not served here): its engine over BouncyCastle.
package cn.org.bjca.wsecx.outter;

import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;

/**
 * 证书容器操作接口；type：1 加密，2 签名
 */
public interface WSecXCertContainerInterface {
	/** 在容器中生成密钥对（算法按当前 ContainerConfig），返回其证书请求 (PKCS#10, BASE64) */
	String genCertRequest(String container, int type, String subject) throws WSecurityEngineException;

	/** 写回签发的证书 (BASE64)；须与容器中生成的密钥对应 */
	void importCert(String container, int type, String cert) throws WSecurityEngineException;

	/** 删除容器及其密钥与证书；是当前容器时一并清除当前容器数据项 */
	void deleteContainer(String container) throws WSecurityEngineException;
}
