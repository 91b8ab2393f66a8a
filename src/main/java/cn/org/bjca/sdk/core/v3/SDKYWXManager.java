package cn.org.bjca.sdk.core.v3;

import android.app.Activity;
import android.content.Context;

import cn.org.bjca.sdk.core.bean.ActionbarBean;
import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.org.bjca.sdk.core.inner.model.ApiUrls;
import cn.org.bjca.sdk.core.inner.model.CertModel;
import cn.org.bjca.sdk.core.inner.model.LogModel;
import cn.org.bjca.sdk.core.inner.model.SignModel;
import cn.org.bjca.sdk.core.inner.model.UserSession;
import cn.org.bjca.sdk.core.inner.values.CertEnvType;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;
import cn.org.bjca.sdk.core.kit.SdkInterface;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.v3.inner.InnerInterface;
import cn.org.bjca.sdk.core.v3.manage.LocalStore;
import cn.org.bjca.sdk.core.v3.widget.InputWindow;
import cn.org.bjca.sdk.core.values.ConstantValue;
import cn.org.bjca.sdk.core.values.DoctorUrl;
import cn.org.bjca.sdk.core.values.EnvCheck;
import cn.org.bjca.sdk.core.values.EnvType;

import java.util.List;

/**
 * The doctor cloud-sign SDK behind BJCASDK and InnerSdk. Each call with a Context first starts the
 * SDK for its application (the store, the server's URLs, the error log).
 */
public class SDKYWXManager implements SdkInterface, InnerInterface {
    private Context mContext;

    private void init(Context context) {
        Context app = context.getApplicationContext();
        if (app != mContext) {
            mContext = app;
            LocalStore.init(app);
            refreshUrls();
            LogModel.getInstance().init(app);
            return;
        }
        refreshUrls();
    }

    private void refreshUrls() {
        ApiUrls.getInstance().withContext(mContext);
        DoctorUrl.getInstance(mContext).initUrl();
    }

    private static void notSupported(YWXListener listener) {
        CertModel.answer(listener, ErrorCode.ERROR_INNER, ErrorHint.NOT_SUPPORTED);
    }

    @Override
    public String setServerUrl(EnvType envType) {
        GlobalValue.getInstance().setEnvType(envType);
        if (mContext != null) {
            refreshUrls();
        }
        return EnvCheck.getUrlByEnvType(GlobalValue.getInstance().getEnvType());
    }

    @Override
    public EnvType getServerEnvType() {
        return GlobalValue.getInstance().getEnvType();
    }

    @Override
    public void initCertEnvType(CertEnvType value) {
        GlobalValue.getInstance().setCertEnvType(value);
    }

    @Override
    public void certDown(Activity activity, String certId, String qrString, YWXListener listener) {
        init(activity);
        CertModel.certDown(activity, certId, listener);
    }

    @Override
    public boolean existsCert(Context context) {
        init(context);
        return CertModel.certUser(context) != null;
    }

    @Override
    public String clearCert(Context content) {
        init(content);
        return CertModel.clearCert(content);
    }

    @Override
    public String getOpenId(Context context) {
        init(context);
        return UserSession.getOpenId();
    }

    @Override
    public void sign(Activity activity, String hashData, List<String> hashItems, YWXListener listener) {
        init(activity);
        SignModel.sign(activity, hashData, hashItems, listener);
    }

    @Override
    public void signWithFirmId(Activity activity, String clientId, String firmClientId, List<String> uniqueIds, YWXListener listener) {
        init(activity);
        SignModel.signWithFirmId(activity, clientId, firmClientId, uniqueIds, listener);
    }

    @Override
    public void showPinWindow(Activity activity, String certId, YWXListener listener) {
        init(activity);
        SignModel.showPinWindow(activity, listener);
    }

    @Override
    public void hidePinWindow(YWXListener listener) {
        InputWindow.hide();
        CertModel.answer(listener, ErrorCode.SUCCESS, ErrorHint.WINDOW_CLOSED);
    }

    @Override
    public void setLanguage(String language) {
        GlobalValue.getInstance().setLanguage(language);
    }

    @Override
    public String getVersion() {
        return ConstantValue.VERSION;
    }

    // Not supported yet: each answers ErrorCode.ERROR_INNER, or false/null.

    @Override
    public void showCertActivity(Activity activity, String signType, YWXListener listener) {
        notSupported(listener);
    }

    @Override
    public void showCertActivity(Activity activity, String userId, String signType, YWXListener listener) {
        notSupported(listener);
    }

    @Override
    public void keepPin(Activity activity, String certId, int day, YWXListener listener) {
        notSupported(listener);
    }

    @Override
    public void drawStamp(Activity activity, String certId, YWXListener listener) {
        notSupported(listener);
    }

    @Override
    public void certUpdate(Activity activity, String catName, YWXListener listener) {
        notSupported(listener);
    }

    @Override
    public void getUserInfo(Context context, String signType, YWXListener listener) {
        notSupported(listener);
    }

    @Override
    public void certResetPin(Activity activity, String certId, YWXListener listener) {
        notSupported(listener);
    }

    @Override
    public boolean existsStamp(Context context) {
        return false;
    }

    @Override
    public String getStampPic(Context context) {
        return null;
    }

    @Override
    public void qrDispose(Activity activity, String qrString, String userId, YWXListener listener) {
        notSupported(listener);
    }

    @Override
    public void qrDispose(Activity activity, String qrString, String userId, boolean isGrant, YWXListener listener) {
        notSupported(listener);
    }

    @Override
    public void startOauthLogin(Activity sActivity, String client_id, String redirect_uri, String scope, String state, YWXListener listener) {
        notSupported(listener);
    }

    @Override
    public boolean isPinExempt(Context context) {
        return false;
    }

    @Override
    public boolean clearPin(Context context) {
        return false;
    }

    @Override
    public void changeActionBar(ActionbarBean actionbarBean) {
    }

    @Override
    public void signAutoInfo(Activity action, String orgId, YWXListener listener) {
        notSupported(listener);
    }

    @Override
    public void stopSignAuto(Activity aty, String client_id, String authId, YWXListener listener) {
        notSupported(listener);
    }

    @Override
    public void alterFingerSignState(Context aty, FingerSignState autoSignState, YWXListener listener) {
        notSupported(listener);
    }

    @Override
    public FingerSignState getFingerSignState(Context context) {
        return FingerSignState.OFF;
    }

    @Override
    public void signForSignAuto(Activity aty, String hash, String orgId, YWXListener listener) {
        notSupported(listener);
    }
}
