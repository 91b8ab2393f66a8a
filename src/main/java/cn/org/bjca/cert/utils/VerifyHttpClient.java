/*
 * Posts form requests to a verification servlet and reads the results from response headers rather
 * than the body. The static init must run first because it creates the shared HttpClient that
 * every instance uses. genCertMapReq (business id "1") fetches the server's certificate, signature
 * and random text, and dsvsVerify (business id "2") submits the client's signature and
 * certificate. Each call replaces the post field with a new PostMethod.
 */
package cn.org.bjca.cert.utils;

import android.util.Log;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * 与服务器端交互
 * */
	public class VerifyHttpClient {

	/** 发送消息类型 */
	private static final String BUSINESS_ID = "businessId";
	/** 签名证书参数 */
	private static final String CERT = "certValue";
	/** 签名签名值*/
	private static final String SIGNVALUE = "signValue";
	/** 原文 */
	private static final String ORI_RANDOM = "oriRandom";
	/** 签名算法 */
	private static final String ALG_TYPE = "algType";
	/** 验签结果*/
	private static final String DSVS_VERIFY = "dsvsVerify";
	/** 获取服务端签名*/
	private static final String SIGN_BUSINESS_ID = "1";
	/** 验签*/
	private static final String VERIFY_BUSINESS_ID = "2";

	/** 服务端URL */
	private String url = null;

	/**
	 * Shared by all instances and created lazily by init; the request methods use it without a
	 * null check, so calling them before init throws NullPointerException.
	 */
	private static HttpClient httpClient = null;
	
	private PostMethod post = null;

	public VerifyHttpClient() {
		url = "http://192.168.126.18:8888/DSVSServlet/DSVSServe";
	}

	public VerifyHttpClient(String url) {
		this.url = url;
	}

	/**
	 * 参数init
	 * 
	 * @throws Exception
	 */
	public static HttpClient init() throws Exception {
		// Repeated calls reuse the one client but reapply the connection timeout of 1 × 60000 ms,
		// that is one minute.
		if (httpClient == null) {
			httpClient = new HttpClient();
		}
		// 设置超时时间
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(1 * 60000);
		return httpClient;
	}

	/**
	 * @param signValue
	 *            签名值
	 * @param androidCert
	 *            手机证书
	 * @param algType
	 *            签名算法
	 * @throws Exception
	 */
	public String dsvsVerify(String signValue, String androidCert,
			String algType) throws Exception {
		post = new PostMethod(url);
		Log.e("DSVS Server url", url);
		// 根据服务器端编码
		post.getParams()
				.setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "utf-8");
		// 构造发送数据
		NameValuePair[] data = {
				new NameValuePair(BUSINESS_ID, VERIFY_BUSINESS_ID),
				new NameValuePair("androidCert", androidCert),
				new NameValuePair("androidSignValue", signValue),
				new NameValuePair(ALG_TYPE, algType) };
		post.setRequestBody(data);
		// 向服务器端发送请求
		int statusCode = httpClient.executeMethod(post);
		// Any status other than 200, or a 200 without the dsvsVerify header, yields "FALSE";
		// transport errors propagate as exceptions.
		if (statusCode == 200) {
			// 获取服务器端返回的数据
			Header headObj = post.getResponseHeader(DSVS_VERIFY);
			if (headObj != null) {
				return headObj.getValue();
			} else
				return "FALSE";
		} else {
			return "FALSE";
		}
	}

	/**
	 * 获取服务器端原文，服务器端签名值，服务器端证书
	 * 
	 * @param alg
	 *            签名算法
	 * @throws Exception
	 */
	public String[] genCertMapReq(String alg) throws Exception {
		post = new PostMethod(url);
		// Entries stay null unless the status is 200 and all three headers arrive; callers read
		// [0] as the certificate, [1] as the signature and [2] as the random text.
		String returnString[] = new String[3];
		// 根据服务器端编码
		post.getParams()
				.setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "utf-8");
		// 构造发送数据
		NameValuePair[] data = {
				new NameValuePair(BUSINESS_ID, SIGN_BUSINESS_ID),
				new NameValuePair(ALG_TYPE, alg) };
		post.setRequestBody(data);
		// 向服务器端发送请求
		int statusCode = httpClient.executeMethod(post);
		if (statusCode == 200) {
			// 获取服务器端返回的数据
			Header oriCertObj = post.getResponseHeader(CERT);
			Header oriSignObj = post.getResponseHeader(SIGNVALUE);
			Header oriRandomObj = post.getResponseHeader(ORI_RANDOM);
			if (oriSignObj != null && oriRandomObj != null && oriCertObj != null) {
				returnString[0] = oriCertObj.getValue();
				returnString[1] = oriSignObj.getValue();
				returnString[2] = oriRandomObj.getValue();
				Log.i("headObj==", oriSignObj.getValue());
			}
		}
		return returnString;
	}
}
