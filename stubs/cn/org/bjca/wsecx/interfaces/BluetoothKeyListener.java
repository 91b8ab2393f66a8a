// Stand-in for the wsecx security middleware that CAUtil wraps (a separate product with native libraries, not served here): its engine over BouncyCastle.
package cn.org.bjca.wsecx.interfaces;

/**
 * 蓝牙key状态监听
 */
public interface BluetoothKeyListener {
	void onKeyOpen(String address, String connectionId);

	void onKeyConnected(String address, String connectionId);

	void onKeyConnectFail(String address, String connectionId);

	void onKeyDisConnected(String address, String connectionId);
}
