/*
 * Test activity that stores each engine callback in a package-visible field. Tests read the last
 * login result, the connected device, the inserted user name and the removal flag after idling the
 * main looper.
 */
package cn.org.bjca.cert.utils;

import android.app.Activity;

import cn.org.bjca.wsecx.interfaces.app.IOTGDevice;

/** A caller's activity: receives the engine's device and login results. */
public class KeyHostActivity extends Activity implements IUserLoginAuth, IOTGDevice {
	/**
	 * Each stays null until its callback runs; DsvsLoginTest resets loginAuth itself before every
	 * login.
	 */
	DSVSEntity loginAuth, connected;
	String inserted;
	boolean pulled;

	public void loginAuth(DSVSEntity entity) {
		loginAuth = entity;
	}

	public void connect(DSVSEntity entity) {
		connected = entity;
	}

	public void insertKey(String userName) {
		inserted = userName;
	}

	public void pullKey() {
		pulled = true;
	}
}
