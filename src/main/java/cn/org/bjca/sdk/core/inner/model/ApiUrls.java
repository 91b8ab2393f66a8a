/*
 * Builds full request URLs for the server endpoints by appending fixed relative paths to one base
 * URL held on a shared instance. The base URL comes from withContext, which looks up the address
 * for the environment type stored in GlobalValue through EnvCheck. setEnvType repeats that lookup
 * with the saved context. Until withContext has run with a non-null context, baseUrl is null, and
 * Java string concatenation makes every getter return a path prefixed with the text "null". The
 * certificate and stamp-bind getters also read the certificate environment type from GlobalValue
 * at call time, so their paths follow changes made after setup.
 */
package cn.org.bjca.sdk.core.inner.model;

import android.content.Context;

import cn.org.bjca.sdk.core.inner.values.CertEnvType;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;
import cn.org.bjca.sdk.core.values.EnvCheck;
import cn.org.bjca.sdk.core.values.EnvType;

/**
 * 文 件 名: ApiUrls
 * 描    述:网络接口管理
 */

public class ApiUrls {


    /**
     * Created on the first getInstance call and returned from withContext so calls can be chained.
     */
    private static ApiUrls instance;
    private String baseUrl;//记录基本的url


    private ApiUrls() {
    }


    public static ApiUrls getInstance() {
        if (instance == null) {
            synchronized (ApiUrls.class) {
                instance = new ApiUrls();
            }
        }
        return instance;
    }

    /**
     * Application context saved by withContext. setEnvType passes it back in, and while it is
     * still null that call changes nothing.
     */
    private Context context;


    /**
     * Every endpoint getter except getQrCodeParamUrl goes through here, and it yields exactly
     * getBaseUrl().
     */
    private String getRefreshBaseUrl() {
        return getBaseUrl();
    }

    /**
     * Recomputes the base URL from GlobalValue's environment type, not from the envType argument,
     * using the saved context.
     */
    public void setEnvType(EnvType envType) {
        withContext(context);
    }

    /**
     * 获取证书接口路径
     */
    public String getCertUrl() {
        String url = "";
        // MASS selects the user-center path; any other type, including null, selects the doctor
        // certificate path.
        if (GlobalValue.getInstance().getCertEnvType() == CertEnvType.MASS) {
            url = "am/v3/userCenter/user/getCert";
        } else {
            url = "am/v3/doctor/cert/viewMyCert";
        }

        return getRefreshBaseUrl() + url;
    }

    /**
     * 获取证书授权信息
     */
    public String getGrantInfoUrl() {
        String url = "am/v3/grant/queryInfo";
        return getRefreshBaseUrl() + url;
    }

    public String getQrCodeParamUrl() {
        return getBaseUrl() + "am/qrCode/getParam";
    }

    /**
     * 获取验证码
     */
    public String getSmsVerifyCodeUrl() {
        String url = "am/v3/userCenter/account/getSMSVerifyCode";
        return getRefreshBaseUrl() + url;
    }

    /**
     * 获取自动签名信息
     */
    public String getSelfSignInfoUrl() {
        String url = "am/v3/selfSign/getSelfSignInfo";
        return getRefreshBaseUrl() + url;
    }

    /**
     * 退出自动签名
     */
    public String getSelfSignQuitUrl() {
        String url = "am/v3/selfSign/quit";
        return getRefreshBaseUrl() + url;
    }

    /**
     * 获取医生状态信息
     */
    public String getDoctorCheckStateUrl() {
        String url = "am/v3/doctor/checkState";
        return getRefreshBaseUrl() + url;
    }

    /**
     * 授权认证
     */
    public String getAuthenticationUrl() {
        String url = "am/v3/bjca/authorize/authentication";
        return getRefreshBaseUrl() + url;
    }

    /**
     * 单张处方单签名绑定
     */
    public String getSignBindUrl() {
        String url = "am/v3/recipe/signBind";
        return getRefreshBaseUrl() + url;
    }


    /**
     * 批量处方单签名绑定
     */
    public String getBatchSignBindUrl() {
        String url = "am/v3/recipe/batchSignBind";
        return getRefreshBaseUrl() + url;
    }

    /**
     * 单笔授权
     */
    public String getForwardAuthorizeSignUrl() {
        String url = "am/v3/forward/authorizeSign";
        return getRefreshBaseUrl() + url;
    }

    /**
     * 处方签名授权
     */
    public String getRecipeAuthorizeSignUrl() {
        String url = "am/v3/recipe/authorizeSign";
        return getRefreshBaseUrl() + url;
    }

    /**
     * 开启个人签名确定
     */
    public String getSelfSignAuthorizeSureUrl() {
        String url = "am/v3/selfSign/authorize/sure";
        return getRefreshBaseUrl() + url;
    }

    public String getUpdateAuthorizeCertUrl() {
        String url = "am/v3/doctor/cert/updateAuthorizeCert";
        return getRefreshBaseUrl() + url;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 授权协议确定
     */
    public String getGrantSureUrl() {
        String url = "am/v3/grant/sure";
        return getRefreshBaseUrl() + url;
    }

    public String getStampBindUrl() {
        String url = "";
        // Same split as getCertUrl: MASS posts the image to setHeadImage, and every other type
        // posts to the doctor stamp bind path.
        if (GlobalValue.getInstance().getCertEnvType() == CertEnvType.MASS) {
            url = "am/v3/userCenter/user/setHeadImage";
        } else {
            url = "am/v3/doctor/stamp/bind";
        }

        return getRefreshBaseUrl() + url;
    }

    public String getVerifyPinUrl() {
        String url = "am/v3/doctor/cert/verifyPin";
        return getRefreshBaseUrl() + url;
    }

    /**
     * A null context returns the instance untouched. Otherwise it keeps the application context,
     * so the singleton does not hold the caller's own context, and it recomputes baseUrl from the
     * current environment type.
     */
    public ApiUrls withContext(Context context) {
        if (context == null) {
            return instance;
        }
        this.context = context.getApplicationContext();
        setBaseUrl(EnvCheck.getUrlByEnvType(GlobalValue.getInstance().getEnvType()));
        return instance;
    }

    private String setBaseUrl(String url) {
        baseUrl = url;
        return baseUrl;
    }

    /**
     * 获取协议列表
     */
    public String getAgreementListUrl() {
        String url = "am/v3/common/agreementList";
        return getRefreshBaseUrl() + url;
    }
}
