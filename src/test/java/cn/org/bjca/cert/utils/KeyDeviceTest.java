/*
 * Tests CAUtil with hardware-key engines through KeyDevice, which presents a written medium file
 * as a device. A Bluetooth key is found, picked from a list dialog, connected, bound, reconnected
 * and unbound. An OTG key's insertion and removal are reported to KeyHostActivity. Both tests
 * write a medium without a seal, named after the device ID, in the activity's cache directory.
 */
package cn.org.bjca.cert.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import cn.org.bjca.wsecx.device.KeyDevice;

@RunWith(RobolectricTestRunner.class)
public class KeyDeviceTest {

	private final CAUtil ca = CAUtil.getInstance();
	private final KeyHostActivity activity = Robolectric.buildActivity(KeyHostActivity.class).setup().get();

	private KeyDevice key(String factoryID, String id, String userName) throws Exception {
		File medium = new File(activity.getCacheDir(), id + ".wsx");
		new KeyIssuer(WSecurityEngineManager.RSA).writeMedium(medium, userName, false);
		return new KeyDevice(factoryID, id, medium);
	}

	@Test
	public void bluetoothKeyIsFoundPickedConnectedAndBound() throws Exception {
		// Runs AsyncTasks inline, so the device scan completes before the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		KeyDevice key = key(WSecurityEngineManager.BLE, "KEY-BLE-01", "李四");
		// The key is plugged in before init and the scan; pullOut in finally removes it, so later
		// tests see no device.
		key.plugIn(activity);
		try {
			ca.init(activity, WSecurityEngineManager.BLE, WSecurityEngineManager.RSA, true);
			assertFalse(ca.isBinderDevice());
			ca.findDevices(activity);
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("蓝牙列表", shadowOf(dialog).getTitle());
			assertEquals("KEY-BLE-01", dialog.getListView().getAdapter().getItem(0));
			// Clicking the first list item starts the connection, and the result is delivered to
			// activity.connected.
			shadowOf(dialog).clickOnItem(0);

			// The connection result carries the user name from the medium and the device ID.
			assertEquals("李四", activity.connected.getUserName());
			assertEquals("KEY-BLE-01", activity.connected.getDeviceID());
			assertTrue(ca.isBinderDevice());
			assertEquals("KEY-BLE-01", ca.getBinderDevice().getConnectionID());
			assertEquals(0, ca.login(KeyIssuer.PIN));
			// Reconnecting to the bound ID returns 0, while an unknown ID returns 1035.
			assertEquals(0, ca.reConnectDevice("KEY-BLE-01"));
			assertEquals(1035, ca.reConnectDevice("KEY-BLE-99"));

			// Clearing the binding info does not stop a later reconnect by ID, which still returns
			// 0.
			ca.clearBinderInfo();
			assertFalse(ca.isBinderDevice());
			assertEquals(0, ca.reConnectDevice("KEY-BLE-01"));
			// Unbinding returns true, removes the bound device and leaves the engine logged out.
			assertTrue(ca.unBinderDevice());
			assertNull(ca.getBinderDevice());
			assertFalse(ca.isLogin());
		} finally {
			key.pullOut(activity);
		}
	}

	@Test
	public void otgKeyInsertAndRemovalReachTheActivity() throws Exception {
		KeyDevice key = key(WSecurityEngineManager.OTG, "OTG-01", "王五");
		ca.init(activity, WSecurityEngineManager.OTG, WSecurityEngineManager.RSA, false);
		// Finds the receiver registered for the USB permission action; its flags must include
		// RECEIVER_NOT_EXPORTED.
		ShadowApplication.Wrapper permission = shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.getIntentFilter().hasAction(WSecurityEngineManager.ACTION_USB_PERMISSION)).findFirst().get();
		assertEquals(Context.RECEIVER_NOT_EXPORTED, permission.flags & Context.RECEIVER_NOT_EXPORTED);
		key.plugIn(activity);
		// Insert and removal events are only delivered once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("王五", activity.inserted);
		key.pullOut(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.pulled);
		ca.logout();
	}
}
