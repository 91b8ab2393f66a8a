/*
 * Holds the outcome of one login or verification step, which ServerTask and ClientTask pass to
 * IUserLoginAuth.loginAuth; the shown tasks fill in only the result code and message.
 */
package cn.org.bjca.cert.utils;

public class DSVSEntity {

	/** 结果代码；0 成功；-1 错误 */
	int resultCode;

	/** 结果消息 */
	String message;

	String deviceID;

	/** 用户名 */
	String userName;

	/** @return 结果代码0 成功；-1 错误 */
	public int getResultCode() {
		return resultCode;
	}

	/** @return 结果消息 */
	public String getMessage() {
		return message;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getUserName() {
		return userName;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	/**
	 * @param message
	 *            结果消息
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @param resultCode
	 *            结果代码; 0 成功；-1 错误
	 */
	public void setResultCode(int resultCode) {
		// An unset code stays 0, the success value, so every failure path sets -1 explicitly.
		this.resultCode = resultCode;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
