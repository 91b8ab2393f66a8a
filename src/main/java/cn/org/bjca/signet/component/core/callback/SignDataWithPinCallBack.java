/*
 * Signs a server-side data group online on a background thread, with no activity involved. After
 * checking the inputs, it loads the config and checks the network and the local certificate. It
 * then logs in for an access token, checks the key state and calls signinit. The data is signed
 * locally with the PIN and sent to signdatafinish, and the server results are merged back. The
 * certificate, list, job ID, PIN and error code go into the shared SessionCache.resultMap.
 * Failures go through CertFileUtil.handleException, and the subclass always gets the
 * SignDataPinCache result at the end.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateRequest;
import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateResponse;
import cn.org.bjca.signet.component.core.bean.protocols.UserAutoLoginRequest;
import cn.org.bjca.signet.component.core.bean.protocols.UserAutoLoginResponse;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitDataFinishRequest;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitDataFinishResponse;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitRequest;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitResponse;
import cn.org.bjca.signet.component.core.bean.results.SignDataPinResult;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.cache.SignDataPinCache;
import cn.org.bjca.signet.component.core.config.SignetConfig;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.RandomUtil;
import cn.org.bjca.signet.component.core.utils.RequestSender;
import cn.org.bjca.signet.component.core.utils.StringUtil;

import java.util.List;

/**
 * 签署数据的组件内部回调
 */
public abstract class SignDataWithPinCallBack {

	String msspID;
	Context context;
	String signJobId;
	String pin;
	
	/**
	 * Being private, this forces subclasses to supply all four values through the public
	 * constructor.
	 */
	private SignDataWithPinCallBack() {
	}

	public SignDataWithPinCallBack(Context context, String msspID, String signJobId, String pin) {
		super();
		this.context = context;
		this.msspID = msspID;
		this.signJobId = signJobId;
		this.pin = pin;
	}

	/**
	 * 在线签署数据
	 */
	public void jump() {
		// The network calls run on a new thread, so jump returns at once. onSignDataPinResult is
		// later called on that worker thread, not on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (StringUtil.isEmpty(msspID) || StringUtil.isEmpty(signJobId) || StringUtil.isEmpty(pin)) {
						SessionCache.resultMap.put("ERR_CODE", "0x12200001");
						SessionCache.resultMap.put("ERR_MSG", "\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
					// An empty parameter or an invalid PIN (0x12100000) is recorded in the result map and
					// skips every network step. The result is still delivered by the finally block.
					} else if (!StringUtil.isValidPin(pin)) {
						SessionCache.resultMap.put("ERR_CODE", "0x12100000");
						SessionCache.resultMap.put("ERR_MSG", "\u53c2\u6570\u5f02\u5e38 :  : \u4f20\u5165\u7684pin\u7801\u957f\u5ea6\u4e0d\u80fd\u5c0f\u4e8e6\u6216\u5927\u4e8e12\uff0c\u4e14\u4e0d\u80fd\u5305\u542b\u7279\u6b8a\u5b57\u7b26");
					} else {
						// 加载配置
						SignetConfig.loadConfig(context);
						//判断网络是否可用
						if (!RequestSender.isNetworkAvailable(context, AppConfig.getString(context, "SERV_URL").replace("/MSSPServer/",""))) {
							// Each SignetException thrown here or below skips every later step and
							// goes to the catch, so none of the success keys are written.
							throw new SignetException("0x18000002", "\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
						}
						// 判断本地签署证书是否存在
						if (!CoreDataManager.getInstance(context).hasCert(msspID)) {
							throw new SignetException("0x14300001", "\u672c\u5730\u65e0\u8bc1\u4e66");
						}
						
						// userlogin , 获取用户的access token
						UserAutoLoginRequest userLoginRequest = new UserAutoLoginRequest();
						userLoginRequest.setAppId(AppConfig.getString(context, "APP_ID"));
						userLoginRequest.setDeviceInfo(CertFileUtil.getDeviceInfo(context));
						userLoginRequest.setMsspID(msspID);
						UserAutoLoginResponse userLoginResponse = RequestSender
								.post(context, "m2/userlogin", JsonSerializer.toJson(userLoginRequest), UserAutoLoginResponse.class);
						// Only an error code of "0" counts as success. A null code throws a
						// NullPointerException, which the RuntimeException catch below wraps.
						if (userLoginResponse.getErrCode().equalsIgnoreCase("0")) {
							//缓存AccessToken和手写签名图片
							CoreDataManager.getInstance(context).setValue(msspID, "_TOKEN", userLoginResponse.getAccessToken());
							CoreDataManager.getInstance(context).setValue(msspID, "_HANDWRITE_IMG", userLoginResponse.getSignImage());
						} else {
							throw new SignetException(userLoginResponse.getErrCode(), userLoginResponse.getErrMsg());
						}
						
						// getuserkeystate
						GetKeyStateRequest getKeyStateRequest = new GetKeyStateRequest();
						// This one access token is reused by getuserkeystate, signinit and
						// signdatafinish.
						getKeyStateRequest.setAccessToken(userLoginResponse.getAccessToken());
						GetKeyStateResponse getKeyStateResponse = RequestSender
								.post(context, "m2/getuserkeystate", getKeyStateRequest, GetKeyStateResponse.class);
						// The state is checked before the error code, so a PIN_LOCKED reply throws
						// with the formatted lock time even when its error code is "0".
						if (getKeyStateResponse.getState().equalsIgnoreCase("PIN_LOCKED")) {
							throw new SignetException("密钥已冻结,请 " + CertFileUtil.formatLockTime(getKeyStateResponse.getLockTime()) + "后重试");
						} else if (!getKeyStateResponse.getErrCode().equalsIgnoreCase("0")) {
							throw new SignetException(getKeyStateResponse.getErrMsg());
						}
						
						UserSignInitRequest signInitRequest = new UserSignInitRequest();
						signInitRequest.setAccessToken(userLoginResponse.getAccessToken());
						signInitRequest.setVersion("2.0");
						signInitRequest.setSignDataGroupId(signJobId);
						UserSignInitResponse signInitResponse = RequestSender
								.post(context, "m2/signinit", signInitRequest, UserSignInitResponse.class);
						if (signInitResponse.getErrCode().equalsIgnoreCase("0")) {
							// The list from signinit is kept as it is. The merge loop later writes
							// the server results into these same objects, and these are what end
							// up under SIGN_DATA_LIST.
							List<SignDataInfos> list = signInitResponse.getSignDataInfos();
							String signAlg = signInitResponse.getAlgoPolicy();
							String signMode = signInitResponse.getSignType();
							
							String hashAlg = signInitResponse.getDataType();
							// signdatafinish sends this group ID returned by signinit, not the
							// signJobId passed in.
							String signDataGroupID = signInitResponse.getSignDataGroupId();
							// 本地处理待签数据
							List<SignDataInfos> signDataInfos = RandomUtil
									.buildSignDataList(context, list, signAlg, signMode, hashAlg, msspID, pin);
							
							// signDataFinish
							UserSignInitDataFinishRequest signFinishRequest = new UserSignInitDataFinishRequest();
							signFinishRequest.setVersion("2.0");
							signFinishRequest.setAccessToken(userLoginResponse.getAccessToken());
							signFinishRequest.setSignDataGroupId(signDataGroupID);
							signFinishRequest.setSignDataInfos(signDataInfos);
							UserSignInitDataFinishResponse signFinishResponse = RequestSender
									.post(context, "m2/signdatafinish", signFinishRequest, UserSignInitDataFinishResponse.class);
							if (signFinishResponse.getErrCode().equalsIgnoreCase("0")) {
								
								// 替换签名结果
								for (int i = 0; i < list.size(); i++) {
									// Entries are matched by signDataJobID, ignoring case. Each
									// match overwrites the signature, error code and business ID,
									// and overwrites signParame only when the local one is empty.
									// Unmatched init entries keep their original values.
									for (int j = 0; j < signFinishResponse.getSignDataInfos().size(); j++) {
										if (list.get(i).getSignDataJobID().equalsIgnoreCase(signFinishResponse.getSignDataInfos().get(j).getSignDataJobID())) {
											list.get(i).setSignature(signFinishResponse.getSignDataInfos().get(j).getSignature());
											list.get(i).setErrCode(signFinishResponse.getSignDataInfos().get(j).getErrCode());
											list.get(i).setBusinessId(signFinishResponse.getSignDataInfos().get(j).getBusinessId());
											if(StringUtil.isEmpty(list.get(i).getSignParame())){
												list.get(i).setSignParame(signFinishResponse.getSignDataInfos().get(j).getSignParame());
											}
										}
									}
								}
								
								// The certificate column comes from the algorithm and sign mode.
								// For example, an algoPolicy containing "SM2" with signType "AUTH"
								// reads _SM2_AUTH_CERT. "RSA" is tested first, and a policy naming
								// neither leaves the column empty.
								String certColumn = "";
								if (signAlg.contains("RSA")) {
									if (signMode.equalsIgnoreCase("AUTH")) {
										certColumn = "_RSA_AUTH_CERT";
									} else {
										certColumn = "_RSA_SIGN_CERT";
									}
								} else if (signAlg.contains("SM2")) {
									if (signMode.equalsIgnoreCase("AUTH")) {
										certColumn = "_SM2_AUTH_CERT";
									} else {
										certColumn = "_SM2_SIGN_CERT";
									}
								}
								String cert = CoreDataManager.getInstance(context).getValue(msspID, certColumn);
								
								// These keys are set only after signdatafinish returns "0". On any
								// failure this run leaves them untouched in the shared static map.
								SessionCache.resultMap.put("USER_CERT", cert);
								SessionCache.resultMap.put("SIGN_DATA_LIST", list);
								SessionCache.resultMap.put("SIGN_DATA_JOB_ID", signJobId);
								SessionCache.resultMap.put("USER_PIN", pin);
								
								SessionCache.resultMap.put("ERR_CODE", "0x00000000");
								SessionCache.resultMap.put("ERR_MSG", "\u6210\u529f");
							} else {
								throw new SignetException(signFinishResponse.getErrMsg());
							}
						} else {
							throw new SignetException(signInitResponse.getErrCode(), signInitResponse.getErrMsg());
						}
					}
				} catch (SignetException exception) {
					// A SignetException from any step goes straight to handleException. Any other
					// RuntimeException is first wrapped with its message.
					CertFileUtil.handleException(exception);
				} catch (RuntimeException exception) {
					CertFileUtil.handleException(new SignetException("异常:" + exception.getMessage()));
				} finally {
					// This runs on every path, whether success, validation failure or exception,
					// so the subclass is called once for each jump.
					onSignDataPinResult(SignDataPinCache.getInstance().getResult());
				}
			}
		}).start();
	}
	
	
	/**
	 * 返回签署数据结果
	 * @param result 签署数据结果
	 */
	public abstract void onSignDataPinResult(SignDataPinResult result);
}
