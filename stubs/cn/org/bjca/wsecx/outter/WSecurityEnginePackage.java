// Stand-in for the wsecx security middleware that CAUtil wraps (a separate product with native libraries, not served here): its engine over BouncyCastle.
package cn.org.bjca.wsecx.outter;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import cn.org.bjca.wsecx.interfaces.ConnectionDevice;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;

/**
 * 引擎入口：当前引擎、设备查找、连接与绑定（绑定保存在 "bjcaInfo" 配置中，"##" 为未绑定）
 */
public class WSecurityEnginePackage {

	private static IWSecurityEngine engine;
	private static Context context;

	public static int init(Context ctx, String implClassName, boolean isTry) {
		context = ctx;
		engine = WSecurityEngineDeal.getInstance(implClassName);
		return engine.setEnv(ctx);
	}

	public static IWSecurityEngine getConstainer() {
		if (engine == null) {
			throw new WSecurityEngineException(1001, "中间件未初始化");
		}
		return engine;
	}

	private static SharedPreferences prefs() {
		return context.getSharedPreferences("bjcaInfo", Context.MODE_PRIVATE);
	}

	/** @return 1 已连接并绑定；0 连接失败 */
	public static int connect(ConnectionDevice device, boolean tryLock) {
		if (getConstainer().connectDevice(device.getConnectionID(), null) != 0) {
			return 0;
		}
		if (tryLock) {
			prefs().edit().putString("bjcaInfo", device.toString()).commit();
		}
		return 1;
	}

	public static List<ConnectionDevice> findDevices() {
		return getConstainer().findDevices();
	}

	public static ConnectionDevice getBinderDevice() {
		String s = prefs().getString("bjcaInfo", "##");
		return "##".equals(s) ? null : ConnectionDevice.getConnectionDevice(s);
	}

	public static boolean unBindDevice() {
		getConstainer().disconnectDevice();
		return prefs().edit().putString("bjcaInfo", "##").commit();
	}
}
