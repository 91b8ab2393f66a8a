/*
 * Owns the local identity. LocalStore keeps the user id, and certUser accepts that id only while
 * the engine still returns its certificate. Next and Checked adapt window and network callbacks so
 * that a cancel or a failing reply goes straight to the YWXListener, leaving each step to write
 * only its success path. Issuing runs as a chain of windows and posts: certDown shows agreements,
 * then smsCode, setPin and issue follow. certResetPin enters the chain at smsCode, and certUpdate
 * enters at issue after a signed request. issue alone writes the certificate, the PIN and the
 * stored id, so a chain that stops before issue changes nothing local.
 */
package cn.org.bjca.sdk.core.inner.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.org.bjca.cert.utils.CAUtil;
import cn.org.bjca.cert.utils.WSecurityEngineManager;
import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.network.NetManage;
import cn.org.bjca.sdk.core.v3.manage.LocalStore;
import cn.org.bjca.sdk.core.v3.manage.PinStore;
import cn.org.bjca.sdk.core.v3.widget.InputWindow;
import cn.org.bjca.sdk.core.values.ConstantValue;
import cn.org.bjca.sdk.core.values.ConstantValue.CertDownType;
import cn.org.bjca.sdk.core.values.ConstantValue.CertDownTypeName;
import cn.org.bjca.sdk.core.values.ConstantValue.KeyParams;
import cn.org.bjca.sdk.core.values.DoctorUrl;
import cn.org.bjca.wcert.ywq.R;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 证书下载与本地证书：the doctor's key is generated in the wsecx software engine, in a container
 * named by the user id that the engine's data item BJCAENVSN names; the server's CA issues its
 * certificate on the engine's request. A PIN reset (after an SMS code) and a certificate update
 * (after the PIN) make a new key and certificate the same way.
 */
public class CertModel {
    /**
     * This is both the key under which LocalStore keeps the user id and the request field that
     * carries it.
     */
    static final String USER_ID = KeyParams.userId;

    /** A window step whose cancel answers ErrorCode.CANCEL. */
    abstract static class Next implements InputWindow.OnInput {
        final YWXListener listener;

        Next(YWXListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCancel() {
            answer(listener, ErrorCode.CANCEL, ErrorHint.CANCEL);
        }
    }

    /**
     * A server answer that goes on when it passes check() and is handed to the caller otherwise, with the server's
     * status or, where given, failStatus.
     */
    abstract static class Checked implements INet {
        final YWXListener listener;
        private final String failStatus;

        Checked(YWXListener listener) {
            this(listener, null);
        }

        Checked(YWXListener listener, String failStatus) {
            this.listener = listener;
            this.failStatus = failStatus;
        }

        /**
         * ok runs only for replies that pass check(). Checked tells the listener nothing on
         * success, so every ok must answer it or go on to a step that does.
         */
        abstract void ok(NetBean bean);

        @Override
        public void callback(NetBean bean) {
            if (bean.check()) {
                ok(bean);
            } else {
                // A failing reply keeps the server's message; its status is replaced by failStatus
                // when one was given, so a failed QR lookup reports QR_VERIFY_ERROR.
                answer(listener, failStatus == null ? bean.getStatus() : failStatus, bean.getMessage());
            }
        }
    }

    /**
     * Every outcome reaches the caller through the listener as ResultBean JSON; nothing is
     * returned or thrown.
     */
    public static void answer(YWXListener listener, String status, String message) {
        listener.callback(new ResultBean(status, message).toJson());
    }

    /** A success with the server's data as the result's data. */
    static void answer(YWXListener listener, NetBean bean) {
        // The success JSON is built from ResultBean and then given the data key, which replaces
        // any data it had, so the caller sees the server's data unchanged.
        JsonObject json = JsonParser.parseString(new ResultBean(ErrorCode.SUCCESS, ConstantValue.SUCCESS).toJson()).getAsJsonObject();
        json.add("data", bean.getData());
        listener.callback(json.toString());
    }

    public static String string(NetBean bean, String name) {
        // A missing or JSON-null field gives "" rather than null, so callers test for empty; data
        // that is not a JSON object throws here.
        JsonElement value = bean.getData().getAsJsonObject().get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * A new mutable map is made on each call, so callers may add their own fields.
     */
    public static Map<String, Object> params(String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put(USER_ID, userId);
        return params;
    }

    /** The software engine with the doctor's algorithm (SM2). */
    static CAUtil engine(Context context) {
        CAUtil ca = CAUtil.getInstance();
        // init runs on every call, so each use sets the engine to the software device and SM2
        // again.
        ca.init(context, WSecurityEngineManager.SOFT, WSecurityEngineManager.SM2, false);
        return ca;
    }

    /** The user id whose certificate the engine holds, or null. */
    public static String certUser(Context context) {
        String userId = LocalStore.getString(USER_ID);
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        try {
            // A thrown WSecurityEngineException means the engine has no certificate for the id,
            // and the id then counts as absent, although it stays stored.
            engine(context).getCert(userId, 2);
            return userId;
        } catch (WSecurityEngineException e) {
            return null;
        }
    }

    /**
     * Deletes the engine container only when an id is stored, but always clears the stored id, and
     * reports success even when nothing was there; PinStore is not touched.
     */
    public static String clearCert(Context context) {
        String userId = LocalStore.getString(USER_ID);
        if (!TextUtils.isEmpty(userId)) {
            engine(context).getWSecXCertContainerInterface().deleteContainer(userId);
        }
        LocalStore.put(USER_ID, null);
        return new ResultBean(ErrorCode.SUCCESS, ErrorHint.CERT_CLEARED).toJson();
    }

    /** The agreement, the SMS code sent to the doctor's phone, a PIN set twice, then the key and its certificate. */
    public static void certDown(final Activity activity, final String userId, final YWXListener listener) {
        // Checked before any request is made, because this id names the container that issue
        // creates.
        if (TextUtils.isEmpty(userId)) {
            answer(listener, ErrorCode.PARAMS_NULL, ErrorHint.PARAMS_NULL);
            return;
        }
        // No user id is sent here: the agreement list is asked for by type alone.
        Map<String, Object> params = new HashMap<>();
        params.put(KeyParams.agreementType, ConstantValue.agreementTypeCertDown);
        NetManage.post(ApiUrls.getInstance().getAgreementListUrl(), params, new Checked(listener) {
            @Override
            void ok(NetBean bean) {
                StringBuilder names = new StringBuilder();
                // Each agreement name goes on its own line, and trim drops the last newline, so
                // names A and B show as A, newline, B.
                for (JsonElement agreement : bean.getData().getAsJsonArray()) {
                    names.append(agreement.getAsJsonObject().get("agreementName").getAsString()).append('\n');
                }
                InputWindow.show(activity, InputWindow.text(activity, R.string.ywx_agreement), names.toString().trim(),
                        InputWindow.INPUT_NONE, R.string.ywx_agree, new Next(listener) {
                            @Override
                            public void onOk(String text) {
                                // Agreeing starts the SMS step with kind down; the user id comes
                                // from the caller, not from LocalStore.
                                smsCode(activity, userId, CertDownType.down, listener);
                            }
                        });
            }
        });
    }

    /** A new PIN after the SMS code sent to the doctor's phone, then a new key and certificate. */
    public static void certResetPin(Activity activity, YWXListener listener) {
        // A reset needs a certificate already on the phone; its id is reused for the new key.
        String userId = certUser(activity);
        if (userId == null) {
            answer(listener, ErrorCode.CERT_NOT_EXISTS_LOCAL, ErrorHint.CERT_NOT_EXISTS_LOCAL);
        } else {
            smsCode(activity, userId, CertDownType.reset, listener);
        }
    }

    /** After the PIN, a signature over the user id asks the server for the update; a new key and certificate follow. */
    public static void certUpdate(final Activity activity, String certName, final YWXListener listener) {
        final String userId = certUser(activity);
        if (userId == null) {
            answer(listener, ErrorCode.CERT_NOT_EXISTS_LOCAL, ErrorHint.CERT_NOT_EXISTS_LOCAL);
            return;
        }
        // askPin may skip the window when a PIN is kept or a fingerprint matches; the PIN it logs
        // in with is handed to run.
        SignModel.askPin(activity, InputWindow.text(activity, R.string.ywx_cert_update), certName, new SignModel.Signing() {
            @Override
            public void run(final String pin) {
                Map<String, Object> params = params(userId);
                // The signature is made under askPin's login and the engine is logged out before
                // the post. The same PIN goes on to issue, so the new key keeps the user's PIN.
                params.put("signedData", SignModel.signature(userId));
                CAUtil.getInstance().logout();
                NetManage.post(ApiUrls.getInstance().getUpdateAuthorizeCertUrl(), params, new Checked(listener) {
                    @Override
                    void ok(NetBean bean) {
                        // The authCode from the update reply goes with the issue request, and kind
                        // update picks the update success text.
                        issue(activity, userId, string(bean, "authCode"), pin, CertDownType.update, listener);
                    }
                });
            }
        }, listener);
    }

    /** The doctor's details that the server keeps. */
    public static void userInfo(Context context, final YWXListener listener) {
        String userId = certUser(context);
        if (userId == null) {
            answer(listener, ErrorCode.CERT_NOT_EXISTS_LOCAL, ErrorHint.CERT_NOT_EXISTS_LOCAL);
            return;
        }
        Map<String, Object> params = params(userId);
        params.put("openId", UserSession.getOpenId());
        NetManage.post(DoctorUrl.getInstance(context).getUserInfo(), params, new Checked(listener) {
            @Override
            void ok(NetBean bean) {
                answer(listener, bean);
            }
        });
    }

    /** kind: CertDownType.down or reset, each with its SMS type. */
    private static void smsCode(final Activity activity, final String userId, final int kind, final YWXListener listener) {
        Map<String, Object> params = params(userId);
        // Only reset selects the pwdReset SMS type; any other kind, down included, sends certDown.
        params.put(KeyParams.type, kind == CertDownType.reset ? ConstantValue.SMSType.pwdReset : ConstantValue.SMSType.certDown);
        NetManage.post(ApiUrls.getInstance().getSmsVerifyCodeUrl(), params, new Checked(listener) {
            @Override
            void ok(NetBean bean) {
                // The message names the phone number the server reports. The code entered goes
                // with kind to the active-code URL, and the authCode of that reply leads to the
                // PIN step.
                InputWindow.show(activity, InputWindow.text(activity, R.string.ywx_sms),
                        InputWindow.text(activity, R.string.ywx_sms_sent, string(bean, KeyParams.phone)),
                        InputWindow.INPUT_CODE, R.string.ywx_ok, new Next(listener) {
                            @Override
                            public void onOk(String code) {
                                Map<String, Object> params = params(userId);
                                params.put(KeyParams.verifyCode, code);
                                params.put(KeyParams.certDownType, kind);
                                NetManage.post(DoctorUrl.getInstance(activity).getActiveCode(), params, new Checked(listener) {
                                    @Override
                                    void ok(NetBean bean) {
                                        setPin(activity, userId, string(bean, "authCode"), kind, listener);
                                    }
                                });
                            }
                        });
            }
        });
    }

    private static void setPin(final Activity activity, final String userId, final String authCode, final int kind,
                               final YWXListener listener) {
        InputWindow.show(activity, InputWindow.text(activity, R.string.ywx_pin_set), null, InputWindow.INPUT_PIN,
                R.string.ywx_ok, new Next(listener) {
                    @Override
                    public void onOk(final String pin) {
                        InputWindow.show(activity, InputWindow.text(activity, R.string.ywx_pin_again), null,
                                InputWindow.INPUT_PIN, R.string.ywx_ok, new Next(listener) {
                                    @Override
                                    public void onOk(String again) {
                                        // The checks run in order, so two different PINs of bad
                                        // length give PIN_DIFFERENT. Both failures answer
                                        // PARAMS_NULL and end the flow instead of asking again.
                                        if (!pin.equals(again)) {
                                            answer(listener, ErrorCode.PARAMS_NULL, ErrorHint.PIN_DIFFERENT);
                                        } else if (pin.length() < WSecurityEngineManager.MIN_PIN_LENGTH
                                                || pin.length() > WSecurityEngineManager.MAX_PIN_LENGTH) {
                                            answer(listener, ErrorCode.PARAMS_NULL, ErrorHint.PIN_LENGTH);
                                        } else {
                                            issue(activity, userId, authCode, pin, kind, listener);
                                        }
                                    }
                                });
                    }
                });
    }

    /** The engine's request goes to the server's CA; the certificate it issues is written back with the PIN. */
    private static void issue(Activity activity, final String userId, String authCode, final String pin, final int kind,
                              final YWXListener listener) {
        final CAUtil ca = engine(activity);
        Map<String, Object> params = params(userId);
        params.put("authCode", authCode);
        params.put(KeyParams.certDownType, kind);
        try {
            // The request is made in the userId container with subject CN=userId, so id u123 gives
            // CN=u123. A failure here answers ERROR_INNER before any post.
            params.put("p10", ca.getWSecXCertContainerInterface().genCertRequest(userId, 2, "CN=" + userId));
        } catch (WSecurityEngineException e) {
            answer(listener, ErrorCode.ERROR_INNER, e.getMessage());
            return;
        }
        NetManage.post(DoctorUrl.getInstance(activity).bindCert(), params, new INet() {
            @Override
            public void callback(NetBean bean) {
                try {
                    if (!bean.check()) {
                        // A failing reply deletes the container named by userId and passes on the
                        // server's status and message.
                        ca.getWSecXCertContainerInterface().deleteContainer(userId);
                        answer(listener, bean.getStatus(), bean.getMessage());
                        return;
                    }
                    // The writes run in order: certificate, current-container item, PIN, stored
                    // id, then PinStore. An engine exception partway leaves the earlier writes in
                    // place and answers ERROR_INNER.
                    ca.getWSecXCertContainerInterface().importCert(userId, 2, string(bean, "cert"));
                    // The current-container item is set to the id's UTF-8 bytes.
                    ca.getWSecXDataInterface().writeData(ConstantValue.WsecxConstant.CONTAINER_CUR_INKEY,
                            userId.getBytes(StandardCharsets.UTF_8));
                    ca.getWSecXDevicePinInterface().initUserPin(pin, ConstantValue.WsecxConstant.PIN_LOCKNUM);
                    // The id is stored only after the engine steps succeed, and from then on
                    // certUser finds the new certificate.
                    LocalStore.put(USER_ID, userId);
                    PinStore.renew(pin);
                    // A reset answers PIN_RESET_SUCCESS and every other kind answers SUCCESS. The
                    // message is the kind's name followed by 成功, for example
                    // CertDownTypeName.update then 成功 for an update.
                    answer(listener, kind == CertDownType.reset ? ErrorCode.PIN_RESET_SUCCESS : ErrorCode.SUCCESS,
                            (kind == CertDownType.reset ? CertDownTypeName.reset : kind == CertDownType.update
                                    ? CertDownTypeName.update : CertDownTypeName.down) + "成功");
                } catch (WSecurityEngineException e) {
                    answer(listener, ErrorCode.ERROR_INNER, e.getMessage());
                }
            }
        });
    }
}
