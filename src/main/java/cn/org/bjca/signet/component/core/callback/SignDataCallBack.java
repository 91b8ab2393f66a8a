package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.cache.SignDataCache;
import cn.org.bjca.signet.component.core.enums.AlgoPolicy;
import cn.org.bjca.signet.component.core.enums.DataType;
import cn.org.bjca.signet.component.core.enums.SignType;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

import java.util.List;

/**
 * 签署数据的对外回调
 */
public abstract class SignDataCallBack extends SignetBaseCallBack {

	/**
	 * requestCode records which constructor was used and decides which extra keys getBundle
	 * writes: 1002 adds the sign id, 1008 nothing, 1036 algorithm fields plus the data list, 1051
	 * algorithm fields plus offline text, 1042 document id and image.
	 */
	private String msspID;
	private int requestCode;
	private String signId;
	private AlgoPolicy algoPolicy;		// 密钥算法策略
	private DataType dataType;			// 数据类型
	private SignType signType;			// 签名类型
	private String offlineSignText;		// 待签名文本
	private String image;				// 签章图片
	private String memo;				// 备注
	private List<SignDataInfos> dataInfoList;

	/**
	 * 签署数据
	 * -
	 * @param context 上下文
	 * @param msspID 1.2.3.4.5
	 * @param signId 从服务端获取的签名队列id
	 */
	public SignDataCallBack(Context context, String msspID, String signId) {
		super(context);
		this.msspID = msspID;
		this.signId = signId;
		this.requestCode = 1002;
	}
	
	/**
	 * 签署数据
	 * -
	 * @param context 上下文
	 * @param msspID 1.2.3.4.5
	 */
	public SignDataCallBack(Context context, String msspID) {
		// No sign id is stored. Code 1008 sends only the mssp id and the request code.
		super(context);
		this.requestCode = 1008;
		this.msspID = msspID;
	}
	
	/**
	 * 签署指定的数据信息列表
	 * -
	 * @param context 上下文
	 * @param msspID 1.2.3.4.5
	 * @param algoPolicy 数据算法策略
	 * @param dataType 数据类型
	 * @param signType 签名类型
	 * @param memo 备注
	 * @param dataInfoList 签名数据信息
	 */
	@Deprecated
	public SignDataCallBack(Context context, String msspID, AlgoPolicy algoPolicy, DataType dataType, SignType signType, String memo, List<SignDataInfos> dataInfoList) {
		super(context);
		this.requestCode = 1036;
		this.msspID = msspID;
		this.algoPolicy = algoPolicy;
		this.dataType = dataType;
		this.signType = signType;
		this.memo = memo;
		this.dataInfoList = dataInfoList;
	}
	
	/**
	 * 离线签署
	 * -
	 * @param context 上下文
	 * @param msspID 1.2.3.4.5
	 * @param algoPolicy 数据算法策略
	 * @param dataType 数据类型
	 * @param signType 签名类型
	 * @param offlineSignText 待签名文本
	 */
	@Deprecated
	public SignDataCallBack(Context context, String msspID, AlgoPolicy algoPolicy, DataType dataType, SignType signType, String offlineSignText) {
		super(context);
		this.requestCode = 1051;
		this.msspID = msspID;
		this.algoPolicy = algoPolicy;
		this.dataType = dataType;
		this.offlineSignText = offlineSignText;
		this.signType = signType;
	}
	
	/**
	 * 带图片签署
	 * -
	 * @param context 上下文
	 * @param msspID 1.2.3.4.5
	 * @param signId 从服务端获取的签名队列id
	 * @param image 签章图片
	 */
	@Deprecated()
	public SignDataCallBack(Context context, String msspID, String signId, String image) {
		super(context);
		this.msspID = msspID;
		this.signId = signId;
		this.image = image;
		this.requestCode = 1042;
	}



	/**
	 * Mssp id and request code are always written. Every other key depends on the request code, so
	 * each code's fields must be set by its own constructor.
	 */
	@Override
	public final Bundle getBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("BUNDLE_KEY_REQ_CODE", requestCode);
		bundle.putString("BUNDLE_KEY_MSSP_ID", msspID);
		if (requestCode == 1002) {
			bundle.putString("BUNDLE_KEY_SIGN_ID", signId);
		}
		// Under 1036, algoPolicy, dataType and signType must all be non-null, since toString is
		// called on each. memo is passed as it is. The list does not travel in the bundle. It is put in
		// SessionCache.resultMap under SIGN_DATA_LIST, replacing any earlier entry.
		if (requestCode == 1036) {
			bundle.putString("BUNDLE_KEY_ADD_SIGN_ALGO", algoPolicy.toString());
			bundle.putString("BUNDLE_KEY_ADD_SIGN_DATATYPE", dataType.toString());
			bundle.putString("BUNDLE_KEY_ADD_SIGN_TYPE", signType.toString());
			bundle.putString("BUNDLE_KEY_ADD_MEMO", memo);
			SessionCache.resultMap.put("SIGN_DATA_LIST", dataInfoList);
		}
		// Under 1051 the three enums must be non-null. offlineSignText is passed as it is.
		if (requestCode == 1051) {
			bundle.putString("BUNDLE_KEY_ADD_SIGN_ALGO", algoPolicy.toString());
			bundle.putString("BUNDLE_KEY_ADD_SIGN_DATATYPE", dataType.toString());
			bundle.putString("BUNDLE_KEY_ADD_SIGN_TYPE", signType.toString());
			bundle.putString("BUNDLE_KEY_OFFLINE_SIGN_TEXT", offlineSignText);
		}
		// Under 1042 the sign id is sent under the document id key, not under BUNDLE_KEY_SIGN_ID.
		if (requestCode == 1042) {
			bundle.putString("BUNDLE_KEY_DOCU_ID", signId);
			bundle.putString("BUNDLE_KEY_DOCU_IMAGE", image);
		}
		return bundle;
	}
	
	@Override
	public final void onSignetResult() {
		DialogHelper.dismissProgress();
		onSignDataResult(SignDataCache.getInstance().getResult());
	}
	
	/**
	 * 返回签署数据结果
	 * @param result 签署数据结果
	 */
	public abstract void onSignDataResult(SignDataResult result);
}
