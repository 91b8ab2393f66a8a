/*
 * Declares two-way DSVS authentication: the client checked with a DSVSDTO, and the server checked
 * by url, alg and pin.
 */
package cn.org.bjca.cert.utils;

import android.content.Context;

/**
 * DSVS 双向身份认证
 */
public interface ILoginThread {
	void verifyClient(Context context, DSVSDTO dsvsdto);

	void verifyServer(Context context, String url, String alg, String pin);
}
