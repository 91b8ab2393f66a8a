/*
 * Two callbacks, each handed a DSVSEntity, that the implementing caller receives.
 */
package cn.org.bjca.cert.utils;

/**
 * 由调用方 Activity 实现：身份认证结果与蓝牙设备连接结果
 */
public interface IUserLoginAuth {
	void loginAuth(DSVSEntity entity);

	void connect(DSVSEntity entity);
}
