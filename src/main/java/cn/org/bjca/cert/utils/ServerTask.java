/*
 * Runs the first half of a two-way signature check. On a background thread it fetches the server's
 * certificate, signature and random text, then logs into the security device with the PIN. It
 * verifies the server's signature and signs the same text with the device key, storing the fetched
 * values in CAUtil's static fields and the outcome in the dto field. onPostExecute then either
 * passes that dto to CAUtil.verifyClient or reports the failure to the Context, which must
 * implement IUserLoginAuth.
 */
package cn.org.bjca.cert.utils;

import android.content.Context;
import android.os.AsyncTask;

import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.encoder.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 服务端第一次签名
 * */
public class ServerTask extends AsyncTask<Integer, Integer, DSVSEntity> {
	Context mContext;
	/** 服务器地址 */
	String url;
	CAUtil util = null;
	/**
	 * Written by doInBackground and read by onPostExecute; AsyncTask makes the background write
	 * visible on the UI thread.
	 */
	DSVSDTO dto;
	String alg;
	String pin;

	public ServerTask(Context mContext,String url, String alg, String pin) {
		this.url = url;
		this.mContext = mContext;
		this.alg = alg;
		this.pin = pin;
		util = CAUtil.getInstance();
	}
	
	/**
	 * 登录DSVS服务
	 * 
	 * @param signValue
	 *            服务端签名值
	 * @param oriRandom
	 *            原文
	 * @param cert
	 *            服务端证书
	 * @param pin
	 *            设备登录密码
	 * @return DSVSDTO 验签返回对象
	 * @throws WSecurityEngineException
	 * @throws UnsupportedEncodingException
	 */
	public DSVSDTO loginDSVS(String signValue, String oriRandom, String cert, String pin, String alg) throws WSecurityEngineException, UnsupportedEncodingException {
		DSVSDTO dto = null;

		//1．设备登录，验证用户身份。

		int iFlag = util.login(pin);

		// Only 0 lets the flow continue and every other login result throws. For three of the
		// codes it first tries to reconnect the device that CAUtil currently holds.
		switch (iFlag) {

		case 0:
			break;

		case 1035:
			if (CAUtil.connectionDevice != null) {
				util.reConnectDevice(CAUtil.connectionDevice.getConnectionID());
			}
			throw new WSecurityEngineException(1001, "没有找到匹配的设备介质:" + iFlag);

		case 1092:
			if (CAUtil.connectionDevice != null) {
				util.reConnectDevice(CAUtil.connectionDevice.getConnectionID());
			}
			throw new WSecurityEngineException(1001, "设备正在连接中,已经尝试重新连接:" + iFlag);

		case 1090:
			if (CAUtil.connectionDevice != null) {
				util.reConnectDevice(CAUtil.connectionDevice.getConnectionID());
			}
			throw new WSecurityEngineException(1001, "设备连接密码错误,已经尝试重新连接:" + iFlag);

		case 1008:
			throw new WSecurityEngineException(1001, "登录pin码未初始化:" + iFlag);

		case 1009:
			throw new WSecurityEngineException(1001, "登录key已经锁定:" + iFlag);

		default:
			throw new WSecurityEngineException(1001, "登录失败:" + iFlag + "次错误后将锁定KEY!");
		}

		//2.验签
		if (signValue == null || oriRandom == null) {
			throw new WSecurityEngineException(1020, "传入参数为空");
		} else if (Base64.decode(signValue) == null) {
			throw new WSecurityEngineException(1027, "签名值有误！");
		}

		// 验签
		boolean bFlag = util.verifySignedData(cert, Base64.decode(oriRandom), Base64.decode(signValue), false);

		if (bFlag == false) {
			throw new WSecurityEngineException(1027, "验签失败");
		} else {
			//用户的手机证书容器列表
			util.getWSecurityEngine().getContainerList();
			//对原文进行签名
			String signDataForClient = util.signData(oriRandom.getBytes(), 2, false);
			String keyCert = util.getCert(null, 2);
			dto = new DSVSDTO();
			dto.setCertValue(keyCert);

			dto.setSignValue(signDataForClient);
			dto.setAlg(alg);
			dto.url = url;
		}
		return dto;
		}

	/**
	 * 客户端与验签服务器交互
	 * */
	@Override
	protected DSVSEntity doInBackground(Integer... params) {
		DSVSEntity dsvsEntity = new DSVSEntity();
		try {
			VerifyHttpClient httpclient = new VerifyHttpClient(url);
			/**
			 * 获取原文、服务端证书、服务端签名
			 * */
			httpclient.init();
			String[] rtnStrings = httpclient.genCertMapReq(alg);
			CAUtil.certValue = rtnStrings[0];
			CAUtil.signValue = rtnStrings[1];
			CAUtil.oriRandom = rtnStrings[2];
			// genCertMapReq leaves all three entries null unless the status is 200 and all three
			// headers are present, so checking the certificate alone covers every failure.
			if (CAUtil.certValue == null) {
				dsvsEntity.setResultCode(-1);
				dsvsEntity.setMessage("获取服务器数据失败");
				return dsvsEntity;
			}
			dto = loginDSVS(CAUtil.signValue, CAUtil.oriRandom, CAUtil.certValue, pin, alg);
			if(dto==null){
				dsvsEntity.setResultCode(-1);
				dsvsEntity.setMessage("获取客户端签名失败！");
			}else{
				dsvsEntity.setResultCode(0);
				dsvsEntity.setMessage("签名成功");
			}
		} catch (WSecurityEngineException e) {
			dsvsEntity.setResultCode(-1);
			dsvsEntity.setMessage(e.getMessage());
			return dsvsEntity;
		}  catch (Exception e) {
			e.printStackTrace();
			dsvsEntity.setResultCode(-1);
			dsvsEntity.setMessage(e.getMessage());
		}
		return dsvsEntity;
	}

	/**
	 * 验签
	 * */
	@Override
	protected void onPostExecute(DSVSEntity dsvsEntitys) {
		if(dsvsEntitys.getResultCode() == 0){
			CAUtil.getInstance().verifyClient(mContext,dto);
		}else{
			((IUserLoginAuth) mContext).loginAuth(dsvsEntitys);
		}
	}
}
