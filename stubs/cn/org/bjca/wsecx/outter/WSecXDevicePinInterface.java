// Stand-in for the wsecx security middleware that CAUtil wraps (a separate product with native libraries, not served here): its engine over BouncyCastle.
package cn.org.bjca.wsecx.outter;

import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;

/**
 * 设备PIN码管理接口
 */
public interface WSecXDevicePinInterface {
	/** @return 0 成功；1009 已锁定；其他为剩余重试次数 */
	int modifyUserPin(String oldPin, String newPin) throws WSecurityEngineException;

	/** 设置用户PIN及最大重试次数（新证书写入介质时） */
	void initUserPin(String pin, int lockNum) throws WSecurityEngineException;
}
