package cn.org.bjca.sdk.core.kit;

import android.app.Activity;
import android.content.Context;

import cn.org.bjca.sdk.core.bean.ActionbarBean;
import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.org.bjca.sdk.core.inner.values.CertEnvType;
import cn.org.bjca.sdk.core.values.EnvType;

import java.util.List;

/**
 * Public entry points of the SDK. BJCASDK.getInstance returns an SDKYWXManager through this type,
 * so any method added here must also be implemented there.
 */
public interface SdkInterface {
    /**
     * 证书管理页面
     *
     * @param activity   当前Activity
     * @param signType 签名类型
     * @param listener   返回信息的回调接口
     */
    void showCertActivity(Activity activity, String signType, YWXListener listener);
    
    
    /**
     * 证书管理页面
     *
     * @param activity   当前Activity
     * @param userId 用户id
     * @param signType 签名类型
     * @param listener   返回信息的回调接口
     */
    void showCertActivity(Activity activity, String userId, String signType, YWXListener listener);

    void hidePinWindow(YWXListener listener);

    void showPinWindow(Activity activity, String certId, YWXListener listener);


    void keepPin(Activity activity, String certId, int day, YWXListener listener);


    void drawStamp(Activity activity, String certId, YWXListener listener);


    void certUpdate(Activity activity, String certName, YWXListener listener);

    /**
     * 用户信息
     */
    void getUserInfo(Context context, final String signType, YWXListener listener);

    /**
     * 初始化证书环境，传入相应的枚举值
     *
     * @param value 业务值
     */
    void initCertEnvType(CertEnvType value);


    /**
     * 签名
     */
    void sign(Activity activity, String hashData, List<String> hashItems, YWXListener listener);

    void certResetPin(Activity activity, String certId, YWXListener listener);

    EnvType getServerEnvType();

    String setServerUrl(EnvType envType);

    String clearCert(Context context);

    boolean existsStamp(Context context);

    boolean existsCert(Context context);

    /**
     * 获取OpenId
     *
     * @param context
     * @return
     */
    String getOpenId(Context context);


    String getStampPic(Context context);


    /**
     * Overload without isGrant. The overload at the end of this interface takes isGrant to
     * separate grant requests from ordinary QR codes.
     */
    void qrDispose(Activity activity, String qrString, String userId, YWXListener listener);

    void certDown(Activity activity, String certId, String qrString, YWXListener listener);

    void setLanguage(String language);

    /**
     * 获取版本号
     *
     * @return
     */
    String getVersion();

    /*Oauth授权登录
    * @param sActivity：当前页面所在的activity
    * @param client_id：平台分配的Client_id
    * @param redirect_uri：Client在平台端注册时候填写的redirectUri
    * @param scope：授权的权限列表
    * @param state：状态参数
    * @param listener:返回信息回调接口
    * */
    void startOauthLogin(Activity sActivity, String client_id, String redirect_uri, String scope, String state, YWXListener listener);

    ;

    boolean isPinExempt(Context context);

    boolean clearPin(Context context);

    void changeActionBar(ActionbarBean actionbarBean);

    void signAutoInfo(Activity activity, String orgId, YWXListener listener);

    void stopSignAuto(Activity aty, String client_id, String authId, YWXListener listener);

    /**
     * 启停个人签名
     *
     * @param aty
     * @param fingerSignState 个人签名状态
     * @param listener
     */
    void alterFingerSignState(Context aty, FingerSignState fingerSignState, YWXListener listener);

    /**
     * 获取个人签名状态
     *
     * @param context
     * @return 个人签名状态
     */
    FingerSignState getFingerSignState(Context context);

    /**
     * 个人签名
     */
    void signForSignAuto(Activity aty, String hash, String orgId, YWXListener listener);


    /**
     * 二维码扫码操作（区分普通二维码和授权二维码）
     * @param activity
     * @param qrString 二维码内容
     * @param userId 用户id
     * @param isGrant  true 授权申请，false 普通二维码业务
     * @param listener
     */
    void qrDispose(Activity activity, String qrString, String userId, boolean isGrant, YWXListener listener);
}
