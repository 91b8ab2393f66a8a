/*
 * Sends the client's signature, certificate and algorithm from a DSVSDTO to the verification
 * server on a background thread. Back on the UI thread, it turns the server's answer into a
 * DSVSEntity and hands it to the Context, which must implement IUserLoginAuth.
 */
package cn.org.bjca.cert.utils;

import android.content.Context;
import android.os.AsyncTask;

public class ClientTask extends AsyncTask<Integer, Integer, String>  {

	DSVSDTO dto;
	Context mContext;

	public ClientTask(Context context,DSVSDTO dto) {
		mContext = context;
		this.dto = dto;
	}

	@Override
	protected String doInBackground(Integer... params) {
		// Stays null if building the client or sending the request throws, and onPostExecute
		// reports null as a server-side failure.
		String rtnString = null;
		try {
			VerifyHttpClient httpclient = new VerifyHttpClient(dto.url);
			httpclient.init();
			rtnString = httpclient.dsvsVerify(dto.getSignValue(),
					dto.getCertValue(), dto.getAlg());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtnString;

	}

	@Override
	protected void onPostExecute(String result) {
		DSVSEntity dsvsEntity = new DSVSEntity();
		if (result == null) {
			dsvsEntity.setResultCode(-1);
			dsvsEntity.setMessage("服务器验签客户端证书异常！");
			((IUserLoginAuth) mContext).loginAuth(dsvsEntity);
			return;
		}
		// Only the exact string "TRUE" counts as success, so "FALSE" and any other value fall to
		// the error branch.
		if (result.equals("TRUE")) {
			dsvsEntity.setResultCode(0);
			dsvsEntity.setMessage("身份认证成功");
		} else {
			dsvsEntity.setResultCode(-1);
			dsvsEntity.setMessage("身份认证失败");
		}
		((IUserLoginAuth) mContext).loginAuth(dsvsEntity);
	}
}
