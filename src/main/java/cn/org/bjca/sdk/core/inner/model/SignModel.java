package cn.org.bjca.sdk.core.inner.model;

import android.app.Activity;
import android.text.TextUtils;

import cn.org.bjca.cert.utils.CAUtil;
import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.bean.DataBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.JsonUtils;
import cn.org.bjca.sdk.core.utils.network.NetManage;
import cn.org.bjca.sdk.core.v3.widget.InputWindow;
import cn.org.bjca.sdk.core.values.ConstantValue;
import cn.org.bjca.sdk.core.values.ConstantValue.KeyParams;
import cn.org.bjca.wcert.ywq.R;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签名：the PIN window logs the engine in; each item is signed with the doctor's key and the
 * signatures are bound on the server, which checks them against the doctor's certificate.
 */
public class SignModel {
    /** The most items one batch signs. */
    public static final int BATCH_LIMIT = 50;
    private static final String SIGNED_DATA = "signedData";

    /** Something to do once the engine is logged in. */
    interface Signing {
        void run() throws WSecurityEngineException;
    }

    /**
     * The PIN window; a wrong PIN asks again with the tries left, and the last one answers
     * ErrorCode.SERVER_OUT_NUMBER (the PIN is locked).
     */
    static void askPin(final Activity activity, final String title, final String message, final Signing then,
                       final YWXListener listener) {
        InputWindow.show(activity, title, message, InputWindow.INPUT_PIN, R.string.ywx_ok, new CertModel.Next(listener) {
            @Override
            public void onOk(String pin) {
                int left;
                try {
                    left = CertModel.engine(activity).login(pin);
                } catch (WSecurityEngineException e) {
                    // a PIN of the wrong length: asked again
                    askPin(activity, e.getMessage(), message, then, listener);
                    return;
                }
                try {
                    if (left == 0) {
                        then.run();
                    } else if (left == 1009) {
                        CertModel.answer(listener, ErrorCode.SERVER_OUT_NUMBER, ErrorHint.PIN_LOCKED);
                    } else {
                        askPin(activity, InputWindow.text(activity, R.string.ywx_pin_wrong, left), message, then, listener);
                    }
                } catch (WSecurityEngineException e) {
                    CertModel.answer(listener, ErrorCode.ERROR_INNER, e.getMessage());
                }
            }
        });
    }

    private static String pinTitle(Activity activity) {
        return InputWindow.text(activity, R.string.ywx_pin);
    }

    public static void showPinWindow(Activity activity, final YWXListener listener) {
        if (CertModel.certUser(activity) == null) {
            CertModel.answer(listener, ErrorCode.CERT_NOT_EXISTS_LOCAL, ErrorHint.CERT_NOT_EXISTS_LOCAL);
            return;
        }
        askPin(activity, pinTitle(activity), null, new Signing() {
            @Override
            public void run() {
                CAUtil.getInstance().logout();
                CertModel.answer(listener, ErrorCode.SUCCESS, ErrorHint.PIN_OK);
            }
        }, listener);
    }

    /** Signs each hash of hashItems, or hashData alone when there are none. */
    public static void sign(Activity activity, String hashData, List<String> hashItems, final YWXListener listener) {
        final List<String> hashes = hashItems != null && !hashItems.isEmpty() ? hashItems
                : TextUtils.isEmpty(hashData) ? Collections.<String>emptyList() : Collections.singletonList(hashData);
        final String userId = CertModel.certUser(activity);
        if (userId == null) {
            CertModel.answer(listener, ErrorCode.CERT_NOT_EXISTS_LOCAL, ErrorHint.CERT_NOT_EXISTS_LOCAL);
        } else if (hashes.isEmpty() || hashes.size() > BATCH_LIMIT) {
            CertModel.answer(listener, ErrorCode.BATCH_COUNT_ERROR, ErrorHint.BATCH_COUNT_ERROR);
        } else {
            askPin(activity, pinTitle(activity), InputWindow.text(activity, R.string.ywx_sign_count, hashes.size()), new Signing() {
                @Override
                public void run() {
                    List<Map<String, String>> items = new ArrayList<>();
                    for (String hash : hashes) {
                        items.add(signed("hash", hash, hash));
                    }
                    bind(userId, items, listener);
                }
            }, listener);
        }
    }

    /** Signs the sign jobs that firmClientId created for the doctor, as the server hands out their data. */
    public static void signWithFirmId(final Activity activity, String clientId, String firmClientId, List<String> uniqueIds,
                                      final YWXListener listener) {
        final String userId = CertModel.certUser(activity);
        if (userId == null) {
            CertModel.answer(listener, ErrorCode.CERT_NOT_EXISTS_LOCAL, ErrorHint.CERT_NOT_EXISTS_LOCAL);
            return;
        }
        Map<String, Object> params = CertModel.params(userId);
        params.put(KeyParams.clientId, clientId);
        params.put(KeyParams.firmId, firmClientId);
        params.put(KeyParams.uniqueIdList, uniqueIds);
        NetManage.post(ApiUrls.getInstance().getRecipeAuthorizeSignUrl(), params, new CertModel.Checked(listener) {
            @Override
            void ok(NetBean bean) {
                final JsonArray jobs = bean.getData().getAsJsonArray();
                askPin(activity, pinTitle(activity), InputWindow.text(activity, R.string.ywx_sign_count, jobs.size()), new Signing() {
                    @Override
                    public void run() {
                        List<Map<String, String>> items = new ArrayList<>();
                        for (JsonElement job : jobs) {
                            JsonObject o = job.getAsJsonObject();
                            items.add(signed(KeyParams.uniqueId, o.get(KeyParams.uniqueId).getAsString(), o.get("data").getAsString()));
                        }
                        bind(userId, items, listener);
                    }
                }, listener);
            }
        });
    }

    private static Map<String, String> signed(String key, String id, String data) {
        Map<String, String> item = new HashMap<>();
        item.put(key, id);
        item.put(SIGNED_DATA, CAUtil.getInstance().signData(data.getBytes(StandardCharsets.UTF_8), 2, false));
        return item;
    }

    /** The server keeps each signature: uniqueIds of those that verify, failUniqueIds of the others. */
    private static void bind(String userId, List<Map<String, String>> items, final YWXListener listener) {
        CAUtil.getInstance().logout();
        Map<String, Object> params = CertModel.params(userId);
        params.put(ConstantValue.SUBMIT_LIST, items);
        String url = items.size() == 1 ? ApiUrls.getInstance().getSignBindUrl() : ApiUrls.getInstance().getBatchSignBindUrl();
        NetManage.post(url, params, new CertModel.Checked(listener) {
            @Override
            void ok(NetBean bean) {
                ResultBean result = JsonUtils.fromJson(bean.getData(), ResultBean.class);
                JsonArray list = bean.getData().getAsJsonObject().getAsJsonArray(ConstantValue.SUBMIT_LIST);
                if (list != null && list.size() == 1) {
                    result.setData(JsonUtils.fromJson(list.get(0), DataBean.class));
                }
                result.setStatus(ErrorCode.SUCCESS);
                result.setMessage(ErrorHint.SIGN_SUCCESS);
                listener.callback(result.toJson());
            }
        });
    }
}
