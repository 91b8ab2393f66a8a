// Stand-in for the wsecx security middleware that CAUtil wraps (a separate product with native libraries, not served here): its engine over BouncyCastle.
package cn.org.bjca.wsecx.soft;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.org.bjca.wsecx.device.KeyDevice;
import cn.org.bjca.wsecx.interfaces.BluetoothKeyListener;
import cn.org.bjca.wsecx.interfaces.ConnectionDevice;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;

/**
 * 硬件key适配（OTG、蓝牙）：算法与软件引擎相同，介质在key内。
 * OTG key 插入即可用；蓝牙 key 需先连接。
 */
public class DeviceWirelessImpl extends SoftWirelessImpl {

	public static final String OTG = "SynoWirelessImpl";

	private final String factoryID;
	private KeyDevice connected;
	private BluetoothKeyListener listener;

	public DeviceWirelessImpl(String factoryID) {
		this.factoryID = factoryID;
	}

	private KeyDevice device() {
		List<KeyDevice> present = KeyDevice.present(factoryID);
		if (OTG.equals(factoryID) && !present.isEmpty()) {
			return present.get(0);
		}
		if (connected != null && present.contains(connected)) {
			return connected;
		}
		throw new WSecurityEngineException(1035, "没有找到匹配的设备介质");
	}

	@Override
	protected Medium medium() {
		return new Medium(device().medium);
	}

	@Override
	public boolean isConnect() {
		try {
			return device() != null;
		} catch (WSecurityEngineException e) {
			return false;
		}
	}

	@Override
	public int connectDevice(String deviceId, String password) {
		for (KeyDevice d : KeyDevice.present(factoryID)) {
			if (d.id.equals(deviceId)) {
				if (d != connected) {
					logout();
				}
				connected = d;
				if (listener != null) {
					listener.onKeyConnected(d.id, d.id);
				}
				return 0;
			}
		}
		if (listener != null) {
			listener.onKeyConnectFail(deviceId, deviceId);
		}
		return 1035;
	}

	@Override
	public int disconnectDevice() {
		logout();
		if (connected != null && listener != null) {
			listener.onKeyDisConnected(connected.id, connected.id);
		}
		connected = null;
		return 0;
	}

	@Override
	public int register(Context context, BluetoothKeyListener listener) {
		this.listener = listener;
		return 0;
	}

	@Override
	public int setEnv(Context context) {
		super.setEnv(context);
		return KeyDevice.present(factoryID).isEmpty() ? 0 : 1;
	}

	@Override
	public List<ConnectionDevice> findDevices() {
		List<ConnectionDevice> list = new ArrayList<ConnectionDevice>();
		for (KeyDevice d : KeyDevice.present(factoryID)) {
			list.add(new ConnectionDevice(factoryID, d.id, d.id));
		}
		return list;
	}
}
