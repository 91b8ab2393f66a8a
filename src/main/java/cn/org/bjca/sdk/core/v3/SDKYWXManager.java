/*
 * Implements both the public SdkInterface and the app-side InnerInterface. Each call runs init
 * first, then passes the work to a model (CertModel, SignModel, AuthModel) or a store (PinStore,
 * StampStore). init keeps the application Context in mContext. The first call, or a call from a
 * different application Context, starts LocalStore and LogModel, and every call rebuilds the
 * server URLs. That way an environment change made before any Context arrived takes effect on the
 * next call. Settings calls (environment, cert type, language, action bar) only write GlobalValue.
 * Results come back either as return values or through YWXListener.
 */
package cn.org.bjca.sdk.core.v3;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.bean.ActionbarBean;
import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.org.bjca.sdk.core.inner.model.ApiUrls;
import cn.org.bjca.sdk.core.inner.model.AuthModel;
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
import cn.org.bjca.sdk.core.v3.activity.CertActivity;
import cn.org.bjca.sdk.core.v3.activity.StampActivity;
import cn.org.bjca.sdk.core.v3.inner.InnerInterface;
import cn.org.bjca.sdk.core.v3.manage.LocalStore;
import cn.org.bjca.sdk.core.v3.manage.PinStore;
import cn.org.bjca.sdk.core.v3.manage.StampStore;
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
    /**
     * Holds the application Context rather than an Activity, so keeping it here does not hold on
     * to a screen; null until the first init.
     */
    private Context mContext;

    private void init(Context context) {
        // Comparing application Contexts means two Activities of one app count as the same and
        // skip the one-time setup.
        Context app = context.getApplicationContext();
        if (app != mContext) {
            mContext = app;
            // Order: the store, then the URLs, then the error log; the return skips the second
            // refreshUrls below.
            LocalStore.init(app);
            refreshUrls();
            LogModel.getInstance().init(app);
            return;
        }
        // Same application: only the URLs are rebuilt, so GlobalValue changes made since the last
        // call take effect.
        refreshUrls();
    }

    private void refreshUrls() {
        // Needs mContext to be set, since both URL holders are built from it.
        ApiUrls.getInstance().withContext(mContext);
        DoctorUrl.getInstance(mContext).initUrl();
    }

    @Override
    public String setServerUrl(EnvType envType) {
        GlobalValue.getInstance().setEnvType(envType);
        // Without a Context the URLs can't be rebuilt yet; the next call that passes one does it
        // in init.
        if (mContext != null) {
            refreshUrls();
        }
        // Returns the base URL for the stored type; e.g. null in gives PUBLIC's URL, because
        // setEnvType replaced it.
        return EnvCheck.getUrlByEnvType(GlobalValue.getInstance().getEnvType());
    }

    @Override
    public EnvType getServerEnvType() {
        return GlobalValue.getInstance().getEnvType();
    }

    @Override
    public void initCertEnvType(CertEnvType value) {
        // Stored only; null becomes DOCTOR.
        GlobalValue.getInstance().setCertEnvType(value);
    }

    @Override
    public void certDown(Activity activity, String certId, String qrString, YWXListener listener) {
        // init comes before the model so its store and URLs are ready when CertModel runs.
        init(activity);
        CertModel.certDown(activity, certId, listener);
    }

    @Override
    public boolean existsCert(Context context) {
        init(context);
        // A cert counts as present when CertModel.certUser finds a local user id.
        return CertModel.certUser(context) != null;
    }

    @Override
    public String clearCert(Context context) {
        init(context);
        // Returns CertModel.clearCert's text to the caller unchanged.
        return CertModel.clearCert(context);
    }

    @Override
    public String getOpenId(Context context) {
        init(context);
        // The context only starts the SDK; the id comes from UserSession.
        return UserSession.getOpenId();
    }

    @Override
    public void sign(Activity activity, String hashData, List<String> hashItems, YWXListener listener) {
        init(activity);
        // The signing result reaches listener rather than a return value.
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
        // SignModel shows the PIN prompt; hidePinWindow closes it.
        SignModel.showPinWindow(activity, listener);
    }

    @Override
    public void hidePinWindow(YWXListener listener) {
        // Needs no Context or init: it hides InputWindow, then always answers SUCCESS with
        // WINDOW_CLOSED.
        InputWindow.hide();
        CertModel.answer(listener, ErrorCode.SUCCESS, ErrorHint.WINDOW_CLOSED);
    }

    @Override
    public void setLanguage(String language) {
        // Stored only; null falls back to "zh".
        GlobalValue.getInstance().setLanguage(language);
    }

    @Override
    public String getVersion() {
        return ConstantValue.VERSION;
    }

    @Override
    public void showCertActivity(Activity activity, String signType, YWXListener listener) {
        // Passes a null userId, so the local user's cert is shown.
        showCertActivity(activity, null, signType, listener);
    }

    @Override
    public void showCertActivity(Activity activity, String userId, String signType, YWXListener listener) {
        init(activity);
        // The local user id doubles as the check that a cert exists.
        String local = CertModel.certUser(activity);
        if (local == null) {
            CertModel.answer(listener, ErrorCode.CERT_NOT_EXISTS_LOCAL, ErrorHint.CERT_NOT_EXISTS_LOCAL);
        } else {
            // A null or empty userId falls back to the local one; e.g. "" shows the local user's
            // cert.
            CertActivity.show(activity, TextUtils.isEmpty(userId) ? local : userId, listener);
        }
    }

    @Override
    public void keepPin(Activity activity, String certId, int day, YWXListener listener) {
        init(activity);
        // The day count goes to SignModel as given.
        SignModel.keepPin(activity, day, listener);
    }

    @Override
    public boolean isPinExempt(Context context) {
        init(context);
        // Returns PinStore's view of whether a kept PIN lets signing skip the prompt.
        return PinStore.exempt();
    }

    @Override
    public boolean clearPin(Context context) {
        init(context);
        // Returns PinStore's result for dropping the kept PIN.
        return PinStore.clearKeep();
    }

    /** certId: the caller's client id, which the stamp is bound for. */
    @Override
    public void drawStamp(Activity activity, String certId, YWXListener listener) {
        init(activity);
        // A stamp needs a local cert; its user id goes to the drawing screen along with the client
        // id.
        String userId = CertModel.certUser(activity);
        if (userId == null) {
            CertModel.answer(listener, ErrorCode.CERT_NOT_EXISTS_LOCAL, ErrorHint.CERT_NOT_EXISTS_LOCAL);
        } else {
            StampActivity.show(activity, certId, userId, listener);
        }
    }

    @Override
    public boolean existsStamp(Context context) {
        // init runs inside getStampPic; any non-null picture, even an empty string, counts as a
        // stamp.
        return getStampPic(context) != null;
    }

    @Override
    public String getStampPic(Context context) {
        init(context);
        return StampStore.getInstance().getStamp();
    }

    @Override
    public void certUpdate(Activity activity, String certName, YWXListener listener) {
        init(activity);
        CertModel.certUpdate(activity, certName, listener);
    }

    @Override
    public void certResetPin(Activity activity, String certId, YWXListener listener) {
        init(activity);
        CertModel.certResetPin(activity, listener);
    }

    @Override
    public void getUserInfo(Context context, String signType, YWXListener listener) {
        init(context);
        // The user info arrives through listener.
        CertModel.userInfo(context, listener);
    }

    @Override
    public void qrDispose(Activity activity, String qrString, String userId, YWXListener listener) {
        // isGrant defaults to false.
        qrDispose(activity, qrString, userId, false, listener);
    }

    @Override
    public void qrDispose(Activity activity, String qrString, String userId, boolean isGrant, YWXListener listener) {
        init(activity);
        // The scanned text, the user id and the grant flag go to AuthModel unchanged.
        AuthModel.qrDispose(activity, qrString, userId, isGrant, listener);
    }

    @Override
    public void startOauthLogin(Activity sActivity, String client_id, String redirect_uri, String scope, String state, YWXListener listener) {
        init(sActivity);
        // The OAuth arguments pass through unchanged.
        AuthModel.startOauthLogin(sActivity, client_id, redirect_uri, scope, state, listener);
    }

    @Override
    public void changeActionBar(ActionbarBean actionbarBean) {
        // Stored only; SdkActivity.screen reads it when the next screen is built, so screens
        // already open keep their bar.
        GlobalValue.getInstance().setActionbar(actionbarBean);
    }

    @Override
    public void signAutoInfo(Activity activity, String orgId, YWXListener listener) {
        init(activity);
        // The auto-sign calls all go to AuthModel, each after init.
        AuthModel.signAutoInfo(activity, orgId, listener);
    }

    @Override
    public void stopSignAuto(Activity aty, String client_id, String authId, YWXListener listener) {
        init(aty);
        AuthModel.stopSignAuto(aty, client_id, authId, listener);
    }

    @Override
    public void signForSignAuto(Activity aty, String hash, String orgId, YWXListener listener) {
        init(aty);
        AuthModel.signForSignAuto(aty, hash, orgId, listener);
    }

    @Override
    public void alterFingerSignState(Context aty, FingerSignState fingerSignState, YWXListener listener) {
        init(aty);
        // A Context is enough here; no Activity is needed to switch the fingerprint state.
        SignModel.alterFingerSignState(aty, fingerSignState, listener);
    }

    @Override
    public FingerSignState getFingerSignState(Context context) {
        init(context);
        // Maps PinStore's flag to ON or OFF, so the result is never null.
        return PinStore.finger() ? FingerSignState.ON : FingerSignState.OFF;
    }
}
