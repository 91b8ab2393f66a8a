// Stand-in for the hardware keys of the wsecx engine (USB OTG and Bluetooth keys): a key holds a medium like the software engine's and is plugged in / switched on by whoever plays the user.
package cn.org.bjca.wsecx.device;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyDevice {

	/** Keys plugged in (OTG) or in Bluetooth range and switched on. */
	private static final List<KeyDevice> PRESENT = new CopyOnWriteArrayList<KeyDevice>();

	public final String factoryID;
	public final String id;
	public final File medium;

	public KeyDevice(String factoryID, String id, File medium) {
		this.factoryID = factoryID;
		this.id = id;
		this.medium = medium;
	}

	private boolean isOtg() {
		return "SynoWirelessImpl".equals(factoryID);
	}

	/** Plug the OTG key in (the system then broadcasts the attach) or switch the Bluetooth key on. */
	public void plugIn(Context context) {
		PRESENT.add(this);
		if (isOtg()) {
			context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		}
	}

	public void pullOut(Context context) {
		PRESENT.remove(this);
		if (isOtg()) {
			context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
		}
	}

	public static List<KeyDevice> present(String factoryID) {
		List<KeyDevice> list = new ArrayList<KeyDevice>();
		for (KeyDevice d : PRESENT) {
			if (d.factoryID.equals(factoryID)) {
				list.add(d);
			}
		}
		return list;
	}
}
