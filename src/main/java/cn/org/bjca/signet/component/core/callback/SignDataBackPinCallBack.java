/*
 * Builds the request for the sign-data-with-PIN screen from the mssp ID, sign job ID and a request
 * code. When the result comes back, the progress dialog is closed and the cached SignDataPinResult
 * from SignDataPinCache is handed to the subclass through onSignDataPinResult.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.SignDataPinResult;
import cn.org.bjca.signet.component.core.cache.SignDataPinCache;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

/**
 * 签署数据并返回pin码结果的对外回调
 */
public abstract class SignDataBackPinCallBack extends SignetBaseCallBack {
	
	private Context context;
	private String signJobId;
	private String msspID;
	private String pin;
	private int requestCode;

	@Override
	public Bundle getBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_KEY_MSSP_ID", msspID);
		bundle.putString("BUNDLE_KEY_SIGN_ID", signJobId);
		// The PIN goes into the bundle only under code 1079. The constructor shown sets 1078, so
		// its bundle holds the mssp ID, sign job ID and code but no PIN.
		if (requestCode == 1079) {
			bundle.putString("BUNDLE_KEY_PIN", pin);
		}
		bundle.putInt("BUNDLE_KEY_REQ_CODE", requestCode);
		return bundle;
	}
	
	@Override
	public void onSignetResult() {
		DialogHelper.dismissProgress();
		// The result comes from the SignDataPinCache singleton as it stands when this runs.
		onSignDataPinResult(SignDataPinCache.getInstance().getResult());
	}
	
	/**
	 * 返回签署数据结果
	 * @param result 签署数据结果
	 */
	public abstract void onSignDataPinResult(SignDataPinResult result);

	/**
	 * 签署数据返回pin码页面 构造函数
	 * @param context 上下文
	 * @param msspID 1.2.3.4.5
	 * @param signJobId 从服务端获取的签名队列id
	 */
	@Deprecated
	public SignDataBackPinCallBack(Context context, String msspID, String signJobId) {
		super(context);
		this.context = context;
		this.msspID = msspID;
		this.signJobId = signJobId;
		requestCode = 1078;
	}
}
