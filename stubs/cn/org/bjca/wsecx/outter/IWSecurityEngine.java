// Stand-in for the wsecx security middleware that CAUtil wraps (a separate product with native libraries, not served here): its engine over BouncyCastle.
package cn.org.bjca.wsecx.outter;

import android.content.Context;

import java.util.List;

import cn.org.bjca.wsecx.interfaces.BluetoothKeyListener;
import cn.org.bjca.wsecx.interfaces.ConnectionDevice;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.res.ContainerConfig;

/**
 * 安全引擎句柄
 */
public interface IWSecurityEngine {
	WSecXAppInterface loadWSecXAppInterface() throws WSecurityEngineException;

	WSecXDataInterface loadWSecXDataInterface() throws WSecurityEngineException;

	WSecXCertContainerInterface loadWSecXCertContainerInterface() throws WSecurityEngineException;

	WSecXDevicePinInterface loadWSecXDevicePinInterface() throws WSecurityEngineException;

	List<String> getContainerList() throws WSecurityEngineException;

	ContainerConfig getContainerConfig();

	void setContainerConfig(ContainerConfig config);

	String getDeviceInfo(int type) throws WSecurityEngineException;

	boolean isLogin();

	/** @return 0 成功；1035 无设备；1008 PIN未初始化；1009 已锁定；其他为剩余重试次数 */
	int login(String pin) throws WSecurityEngineException;

	boolean isConnect();

	int logout();

	int disconnectDevice();

	/** @return 0 成功；1035 没有找到匹配的设备介质；1090 连接密码错误 */
	int connectDevice(String deviceId, String password);

	int register(Context context, BluetoothKeyListener listener);

	/** @return 1 本类设备存在 */
	int setEnv(Context context);

	List<ConnectionDevice> findDevices();
}
