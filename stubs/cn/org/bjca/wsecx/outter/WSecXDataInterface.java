// Stand-in for the wsecx security middleware that CAUtil wraps (a separate product with native libraries, not served here): its engine over BouncyCastle.
package cn.org.bjca.wsecx.outter;

import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;

/**
 * 数据存储接口
 */
public interface WSecXDataInterface {
	byte[] readData(String name) throws WSecurityEngineException;

	/** data 为 null 时删除该数据项 */
	void writeData(String name, byte[] data) throws WSecurityEngineException;
}
