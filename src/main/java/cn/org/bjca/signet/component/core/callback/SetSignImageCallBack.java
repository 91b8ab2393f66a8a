/*
 * Builds the request for setting a signature image: the image type picks request code 1010 or
 * 1013, which travels with the mssp ID in the bundle. When the result comes back, the progress
 * dialog is closed and the SignImageResult held in SignImageCache is passed to the subclass.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.SignImageResult;
import cn.org.bjca.signet.component.core.cache.SignImageCache;
import cn.org.bjca.signet.component.core.enums.SetSignImgType;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

/**
 * 设置签名图片的对外回调
 */
public abstract class SetSignImageCallBack extends SignetBaseCallBack {

	private String msspID;
	private int requestCode;
	
	public SetSignImageCallBack(Context context, String msspID, SetSignImgType type) {
		super(context);
		this.msspID = msspID;
		// SET_HANDWRITING gives 1010. Any other type, null included, gives 1013.
		if (SetSignImgType.SET_HANDWRITING == type) {
			requestCode = 1010;
		} else {
			requestCode = 1013;
		}
	}

	@Override
	public final Bundle getBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_KEY_MSSP_ID", msspID);
		bundle.putInt("BUNDLE_KEY_REQ_CODE", requestCode);
		return bundle;
	}
	
	@Override
	public final void onSignetResult() {
		DialogHelper.dismissProgress();
		// The result is not passed in here. It is read from the SignImageCache singleton at this
		// moment.
		onSetSignImageResult(SignImageCache.getInstance().getResult());
	}
	
	/**
	 * 返回设置签名图片结果
	 * @param result 设置结果
	 */
	public abstract void onSetSignImageResult(SignImageResult result);
}
