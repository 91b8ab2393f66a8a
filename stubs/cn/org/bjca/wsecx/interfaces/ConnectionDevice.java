// Stand-in for the wsecx security middleware that CAUtil wraps (a separate product with native libraries, not served here): its engine over BouncyCastle.
package cn.org.bjca.wsecx.interfaces;

/**
 * 连接设备：厂商标识、连接号、别名；以 "##" 分隔保存
 */
public class ConnectionDevice {

	private final String factoryID;
	private final String connectionID;
	private final String alias;

	public ConnectionDevice(String factoryID, String connectionID, String alias) {
		this.factoryID = factoryID;
		this.connectionID = connectionID;
		this.alias = alias;
	}

	public String getConnectionID() {
		return connectionID;
	}

	public String getAlias() {
		return alias;
	}

	public static ConnectionDevice getConnectionDevice(String str) {
		String[] s = str.split("##", -1);
		return new ConnectionDevice(s[0], s.length > 1 ? s[1] : null, s.length > 2 ? s[2] : null);
	}

	@Override
	public String toString() {
		return factoryID + "##" + connectionID + "##" + alias;
	}
}
