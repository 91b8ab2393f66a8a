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
import cn.org.bjca.sdk.core.v3.widget.InputWindow;
import cn.org.bjca.sdk.core.values.ConstantValue;
import cn.org.bjca.sdk.core.values.ConstantValue.KeyParams;
import cn.org.bjca.sdk.core.values.DoctorUrl;
import cn.org.bjca.wcert.ywq.R;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 证书下载与本地证书：the doctor's key is generated in the wsecx software engine, in a container
 * named by the user id that the engine's data item BJCAENVSN names; the server's CA issues its
 * certificate on the engine's request.
 */
public class CertModel {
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

    /** A server answer that goes on when it passes check() and is handed to the caller otherwise. */
    abstract static class Checked implements INet {
        final YWXListener listener;

        Checked(YWXListener listener) {
            this.listener = listener;
        }

        abstract void ok(NetBean bean);

        @Override
        public void callback(NetBean bean) {
            if (bean.check()) {
                ok(bean);
            } else {
                answer(listener, bean.getStatus(), bean.getMessage());
            }
        }
    }

    public static void answer(YWXListener listener, String status, String message) {
        listener.callback(new ResultBean(status, message).toJson());
    }

    static String string(NetBean bean, String name) {
        JsonElement value = bean.getData().getAsJsonObject().get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static Map<String, Object> params(String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put(USER_ID, userId);
        return params;
    }

    /** The software engine with the doctor's algorithm (SM2). */
    static CAUtil engine(Context context) {
        CAUtil ca = CAUtil.getInstance();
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
            engine(context).getCert(userId, 2);
            return userId;
        } catch (WSecurityEngineException e) {
            return null;
        }
    }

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
        if (TextUtils.isEmpty(userId)) {
            answer(listener, ErrorCode.PARAMS_NULL, ErrorHint.PARAMS_NULL);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put(KeyParams.agreementType, ConstantValue.agreementTypeCertDown);
        NetManage.post(ApiUrls.getInstance().getAgreementListUrl(), params, new Checked(listener) {
            @Override
            void ok(NetBean bean) {
                StringBuilder names = new StringBuilder();
                for (JsonElement agreement : bean.getData().getAsJsonArray()) {
                    names.append(agreement.getAsJsonObject().get("agreementName").getAsString()).append('\n');
                }
                InputWindow.show(activity, InputWindow.text(activity, R.string.ywx_agreement), names.toString().trim(),
                        InputWindow.INPUT_NONE, R.string.ywx_agree, new Next(listener) {
                            @Override
                            public void onOk(String text) {
                                smsCode(activity, userId, listener);
                            }
                        });
            }
        });
    }

    private static void smsCode(final Activity activity, final String userId, final YWXListener listener) {
        Map<String, Object> params = params(userId);
        params.put(KeyParams.type, ConstantValue.SMSType.certDown);
        NetManage.post(ApiUrls.getInstance().getSmsVerifyCodeUrl(), params, new Checked(listener) {
            @Override
            void ok(NetBean bean) {
                InputWindow.show(activity, InputWindow.text(activity, R.string.ywx_sms),
                        InputWindow.text(activity, R.string.ywx_sms_sent, string(bean, KeyParams.phone)),
                        InputWindow.INPUT_CODE, R.string.ywx_ok, new Next(listener) {
                            @Override
                            public void onOk(String code) {
                                Map<String, Object> params = params(userId);
                                params.put(KeyParams.verifyCode, code);
                                params.put(KeyParams.certDownType, ConstantValue.CertDownType.down);
                                NetManage.post(DoctorUrl.getInstance(activity).getActiveCode(), params, new Checked(listener) {
                                    @Override
                                    void ok(NetBean bean) {
                                        setPin(activity, userId, string(bean, "authCode"), listener);
                                    }
                                });
                            }
                        });
            }
        });
    }

    private static void setPin(final Activity activity, final String userId, final String authCode, final YWXListener listener) {
        InputWindow.show(activity, InputWindow.text(activity, R.string.ywx_pin_set), null, InputWindow.INPUT_PIN,
                R.string.ywx_ok, new Next(listener) {
                    @Override
                    public void onOk(final String pin) {
                        InputWindow.show(activity, InputWindow.text(activity, R.string.ywx_pin_again), null,
                                InputWindow.INPUT_PIN, R.string.ywx_ok, new Next(listener) {
                                    @Override
                                    public void onOk(String again) {
                                        if (!pin.equals(again)) {
                                            answer(listener, ErrorCode.PARAMS_NULL, ErrorHint.PIN_DIFFERENT);
                                        } else if (pin.length() < WSecurityEngineManager.MIN_PIN_LENGTH
                                                || pin.length() > WSecurityEngineManager.MAX_PIN_LENGTH) {
                                            answer(listener, ErrorCode.PARAMS_NULL, ErrorHint.PIN_LENGTH);
                                        } else {
                                            issue(activity, userId, authCode, pin, listener);
                                        }
                                    }
                                });
                    }
                });
    }

    /** The engine's request goes to the server's CA; the certificate it issues is written back with the PIN. */
    private static void issue(Activity activity, final String userId, String authCode, final String pin, final YWXListener listener) {
        final CAUtil ca = engine(activity);
        Map<String, Object> params = params(userId);
        params.put("authCode", authCode);
        params.put(KeyParams.certDownType, ConstantValue.CertDownType.down);
        try {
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
                        ca.getWSecXCertContainerInterface().deleteContainer(userId);
                        answer(listener, bean.getStatus(), bean.getMessage());
                        return;
                    }
                    ca.getWSecXCertContainerInterface().importCert(userId, 2, string(bean, "cert"));
                    ca.getWSecXDataInterface().writeData(ConstantValue.WsecxConstant.CONTAINER_CUR_INKEY,
                            userId.getBytes(StandardCharsets.UTF_8));
                    ca.getWSecXDevicePinInterface().initUserPin(pin, ConstantValue.WsecxConstant.PIN_LOCKNUM);
                    LocalStore.put(USER_ID, userId);
                    answer(listener, ErrorCode.SUCCESS, ErrorHint.CERT_DOWN_SUCCESS);
                } catch (WSecurityEngineException e) {
                    answer(listener, ErrorCode.ERROR_INNER, e.getMessage());
                }
            }
        });
    }
}
