// Stand-in for the wsecx security middleware that CAUtil wraps (a separate product with native libraries, not served here): its engine over BouncyCastle.
package cn.org.bjca.wsecx.interfaces.app;

/**
 * OTG key 插入与拔出，由宿主 Activity 实现
 */
public interface IOTGDevice {
	void insertKey(String userName);

	void pullKey();
}
