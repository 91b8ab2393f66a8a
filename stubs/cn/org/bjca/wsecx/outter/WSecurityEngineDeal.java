// Stand-in for the wsecx security middleware that CAUtil wraps (a separate product with native libraries, not served here): its engine over BouncyCastle.
package cn.org.bjca.wsecx.outter;

import java.util.HashMap;
import java.util.Map;

import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.soft.DeviceWirelessImpl;
import cn.org.bjca.wsecx.soft.SoftWirelessImpl;

/**
 * 按厂商标识取引擎实例（每个标识一个实例）
 */
public class WSecurityEngineDeal {

	private static final Map<String, IWSecurityEngine> ENGINES = new HashMap<String, IWSecurityEngine>();

	public static synchronized IWSecurityEngine getInstance(String implClassName) {
		if (implClassName == null || implClassName.length() == 0) {
			throw new WSecurityEngineException(1001, "设备类别为空");
		}
		IWSecurityEngine engine = ENGINES.get(implClassName);
		if (engine == null) {
			engine = "SoftWirelessImpl".equals(implClassName) ? new SoftWirelessImpl()
					: new DeviceWirelessImpl(implClassName);
			ENGINES.put(implClassName, engine);
		}
		return engine;
	}
}
