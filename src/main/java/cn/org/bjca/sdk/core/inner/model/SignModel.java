/*
 * Every signing flow runs through askPin or pinWindow, which log the engine in and only then call
 * a Signing callback. The callback signs with signature(), builds items with signed(), and passes
 * them to bind, which logs out and posts. Engine state is shared through CAUtil.getInstance():
 * signature() assumes a login has just happened, and each flow logs out before its network call.
 * PinStore links the modes, because keepPin and alterFingerSignState store a PIN and a flag that
 * askPin later reads to skip the window. Errors and cancels reach the YWXListener through
 * CertModel.answer.
 */
package cn.org.bjca.sdk.core.inner.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import cn.org.bjca.cert.utils.CAUtil;
import cn.org.bjca.cert.utils.WSecurityEngineManager;
import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.bean.DataBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.JsonUtils;
import cn.org.bjca.sdk.core.utils.network.NetManage;
import cn.org.bjca.sdk.core.v3.manage.PinStore;
import cn.org.bjca.sdk.core.v3.widget.InputWindow;
import cn.org.bjca.sdk.core.values.ConstantValue;
import cn.org.bjca.sdk.core.values.ConstantValue.KeyParams;
import cn.org.bjca.wcert.ywq.R;
import cn.org.bjca.wcert.ywq.android.FingerprintDialog;
import cn.org.bjca.wcert.ywq.listener.FingerprintCallback;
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
    /** The most days that keepPin keeps the PIN. */
    public static final int KEEP_DAY_MAX = 30;
    /**
     * One day in milliseconds. Because this is a long, days * DAY is computed in long: 30 days
     * gives 2,592,000,000, which is beyond the int range.
     */
    private static final long DAY = 86400000L;
    private static final String SIGNED_DATA = "signedData";

    /** Something to do once the engine is logged in with the PIN. */
    interface Signing {
        /**
         * The callback may throw; run() turns the exception into ERROR_INNER for the listener.
         */
        void run(String pin) throws WSecurityEngineException;
    }

    /**
     * Logs the engine in for then: with the PIN kept while a PIN keep runs; else, with fingerprint signing on, with
     * the kept PIN once the fingerprint matches (the PIN window when the user asks for it or the fingerprint fails);
     * else through the PIN window.
     */
    static void askPin(final Activity activity, final String title, final String message, final Signing then,
                       final YWXListener listener) {
        // The kept PIN is read once here, and the fingerprint path logs in later with this same
        // value.
        final String kept = PinStore.pin();
        // A kept PIN that no longer logs in falls through to the fingerprint or window path
        // instead of failing.
        if (PinStore.exempt() && login(activity, kept, then, listener)) {
            return;
        }
        // The fingerprint path needs both the stored flag and a fingerprint enrolled right now;
        // with none enrolled, the PIN window is shown.
        if (PinStore.finger() && FingerprintManagerCompat.from(activity).hasEnrolledFingerprints()) {
            new FingerprintDialog(activity, new FingerprintCallback() {
                @Override
                public void success() {
                    // A matching fingerprint only unlocks the kept PIN; if that PIN fails, the
                    // window is shown.
                    if (!login(activity, kept, then, listener)) {
                        pinWindow(activity, title, message, then, listener);
                    }
                }

                @Override
                public void signByPin() {
                    pinWindow(activity, title, message, then, listener);
                }

                @Override
                public void failure(int errorCode, String failureReason) {
                    pinWindow(activity, title, message, then, listener);
                }

                @Override
                public void cancel() {
                    // Cancelling the dialog is the only outcome that ends the flow here; every
                    // other outcome leads to the PIN window.
                    CertModel.answer(listener, ErrorCode.CANCEL, ErrorHint.CANCEL);
                }
            }).show();
            return;
        }
        pinWindow(activity, title, message, then, listener);
    }

    /** Runs then with a kept PIN; false when the PIN no longer opens the engine. */
    private static boolean login(Activity activity, String pin, Signing then, YWXListener listener) {
        // Any return other than SUCCESS makes this false, and the value is not shown to the user.
        if (CertModel.engine(activity).login(pin) != WSecurityEngineManager.SUCCESS) {
            return false;
        }
        run(then, pin, listener);
        return true;
    }

    private static void run(Signing then, String pin, YWXListener listener) {
        try {
            then.run(pin);
        } catch (WSecurityEngineException e) {
            // The exception's message becomes the answer's message.
            CertModel.answer(listener, ErrorCode.ERROR_INNER, e.getMessage());
        }
    }

    /**
     * The PIN window; a wrong PIN asks again with the tries left, and the last one answers
     * ErrorCode.SERVER_OUT_NUMBER (the PIN is locked).
     */
    static void pinWindow(final Activity activity, final String title, final String message, final Signing then,
                          final YWXListener listener) {
        // Each retry opens a new window with the same message and callback; only the title
        // changes, to report what went wrong.
        InputWindow.show(activity, title, message, InputWindow.INPUT_PIN, R.string.ywx_ok, new CertModel.Next(listener) {
            @Override
            public void onOk(String pin) {
                int left;
                try {
                    left = CertModel.engine(activity).login(pin);
                } catch (WSecurityEngineException e) {
                    // a PIN of the wrong length: asked again
                    pinWindow(activity, e.getMessage(), message, then, listener);
                    return;
                }
                if (left == WSecurityEngineManager.SUCCESS) {
                    run(then, pin, listener);
                } else if (left == 1009) {
                    CertModel.answer(listener, ErrorCode.SERVER_OUT_NUMBER, ErrorHint.PIN_LOCKED);
                } else {
                    // A wrong PIN with 3 tries left, for example, reopens the window with a title
                    // built from ywx_pin_wrong and 3.
                    pinWindow(activity, InputWindow.text(activity, R.string.ywx_pin_wrong, left), message, then, listener);
                }
            }
        });
    }

    static String pinTitle(Activity activity) {
        return InputWindow.text(activity, R.string.ywx_pin);
    }

    public static void showPinWindow(Activity activity, final YWXListener listener) {
        if (CertModel.certUser(activity) == null) {
            CertModel.answer(listener, ErrorCode.CERT_NOT_EXISTS_LOCAL, ErrorHint.CERT_NOT_EXISTS_LOCAL);
            return;
        }
        askPin(activity, pinTitle(activity), null, new Signing() {
            @Override
            public void run(String pin) {
                // This only checks the PIN: the engine is logged out at once and SUCCESS is
                // answered. With a kept PIN or a fingerprint, no window may appear at all.
                CAUtil.getInstance().logout();
                CertModel.answer(listener, ErrorCode.SUCCESS, ErrorHint.PIN_OK);
            }
        }, listener);
    }

    /** Signs each hash of hashItems, or hashData alone when there are none. */
    public static void sign(Activity activity, String hashData, List<String> hashItems, final YWXListener listener) {
        // hashItems win when they are non-empty, and hashData is used only otherwise. For example,
        // null items with "abc" give one hash, while empty items with "" give none.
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
                public void run(String pin) {
                    List<Map<String, String>> items = new ArrayList<>();
                    for (String hash : hashes) {
                        // Each item is keyed by its own hash and carries the signature over that
                        // hash's text.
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
                // Here data itself is the array of {uniqueId, data} jobs, unlike the QR path,
                // where the jobs sit under list.
                JsonArray jobs = bean.getData().getAsJsonArray();
                signJobs(activity, userId, InputWindow.text(activity, R.string.ywx_sign_count, jobs.size()), jobs, listener);
            }
        });
    }

    /** Signs the data of each sign job ({uniqueId, data}) that the server handed out, under the PIN. */
    static void signJobs(Activity activity, final String userId, String message, final JsonArray jobs, final YWXListener listener) {
        askPin(activity, pinTitle(activity), message, new Signing() {
            @Override
            public void run(String pin) {
                List<Map<String, String>> items = new ArrayList<>();
                for (JsonElement job : jobs) {
                    JsonObject o = job.getAsJsonObject();
                    // The job's uniqueId names the item, and only its data string is signed.
                    items.add(signed(KeyParams.uniqueId, o.get(KeyParams.uniqueId).getAsString(), o.get("data").getAsString()));
                }
                bind(userId, items, listener);
            }
        }, listener);
    }

    /** The doctor's signature over the UTF-8 bytes of text (the engine logged in). */
    static String signature(String text) {
        // This needs a prior login; every flow here calls it between a successful login and the
        // logout.
        return CAUtil.getInstance().signData(text.getBytes(StandardCharsets.UTF_8), 2, false);
    }

    /** After the PIN, signing takes no PIN window for days days (1 to KEEP_DAY_MAX). */
    public static void keepPin(Activity activity, final int days, final YWXListener listener) {
        // The range is checked first, so 0 or 31 days fail even without a certificate.
        if (days < 1 || days > KEEP_DAY_MAX) {
            CertModel.answer(listener, ErrorCode.PIN_KEEP_DAY_ERROR, ErrorHint.PIN_KEEP_DAY_ERROR);
        } else if (CertModel.certUser(activity) == null) {
            CertModel.answer(listener, ErrorCode.CERT_NOT_EXISTS_LOCAL, ErrorHint.CERT_NOT_EXISTS_LOCAL);
        } else {
            // This always opens the PIN window, never askPin, so an existing keep or fingerprint
            // cannot confirm a new keep.
            pinWindow(activity, pinTitle(activity), InputWindow.text(activity, R.string.ywx_pin_keep, days), new Signing() {
                @Override
                public void run(String pin) {
                    // The PIN is only checked here; the engine is logged out and the PIN is stored
                    // for later logins.
                    CAUtil.getInstance().logout();
                    PinStore.keep(pin);
                    // With days 7, for example, the keep ends at the current time plus 604,800,000
                    // ms.
                    PinStore.keepUntil(System.currentTimeMillis() + days * DAY);
                    CertModel.answer(listener, ErrorCode.SUCCESS, ConstantValue.SUCCESS);
                }
            }, listener);
        }
    }

    /** Fingerprint signing: on after the PIN, on a device with a fingerprint enrolled; off at once. */
    public static void alterFingerSignState(Context context, FingerSignState state, final YWXListener listener) {
        // Anything but ON, null included, switches off at once with no PIN and answers
        // FINGER_SIGN_STATE_OFF.
        if (state != FingerSignState.ON) {
            PinStore.setFinger(false);
            CertModel.answer(listener, ErrorCode.FINGER_SIGN_STATE_OFF, ErrorHint.FINGER_SIGN_STATE_OFF);
        } else if (!(context instanceof Activity)) {
            // An Activity is needed to show the PIN window; any other Context answers PARAMS_NULL.
            CertModel.answer(listener, ErrorCode.PARAMS_NULL, ErrorHint.PARAMS_NULL);
        } else if (CertModel.certUser(context) == null) {
            CertModel.answer(listener, ErrorCode.CERT_NOT_EXISTS_LOCAL, ErrorHint.CERT_NOT_EXISTS_LOCAL);
        } else if (!FingerprintManagerCompat.from(context).hasEnrolledFingerprints()) {
            // With no fingerprint enrolled, the answer is FINGER_SIGN_STATE_OFF with FINGER_NONE,
            // and the flag is left as it was.
            CertModel.answer(listener, ErrorCode.FINGER_SIGN_STATE_OFF, ErrorHint.FINGER_NONE);
        } else {
            Activity activity = (Activity) context;
            // Like keepPin, this uses the PIN window directly, so the PIN that is kept is one the
            // user just typed.
            pinWindow(activity, pinTitle(activity), InputWindow.text(activity, R.string.ywx_finger_on), new Signing() {
                @Override
                public void run(String pin) {
                    CAUtil.getInstance().logout();
                    PinStore.keep(pin);
                    PinStore.setFinger(true);
                    CertModel.answer(listener, ErrorCode.FINGER_SIGN_STATE_ON, ErrorHint.FINGER_SIGN_STATE_ON);
                }
            }, listener);
        }
    }

    /**
     * key names the id field: "hash" for sign, and the uniqueId key for sign jobs.
     */
    private static Map<String, String> signed(String key, String id, String data) {
        Map<String, String> item = new HashMap<>();
        item.put(key, id);
        item.put(SIGNED_DATA, signature(data));
        return item;
    }

    /** The server keeps each signature: uniqueIds of those that verify, failUniqueIds of the others. */
    private static void bind(String userId, List<Map<String, String>> items, final YWXListener listener) {
        // Every caller reaches bind from inside a Signing callback, so this is where the signing
        // flows log the engine out.
        CAUtil.getInstance().logout();
        Map<String, Object> params = CertModel.params(userId);
        params.put(ConstantValue.SUBMIT_LIST, items);
        // One item goes to the single bind URL and two or more go to the batch URL; the item
        // format is the same for both.
        String url = items.size() == 1 ? ApiUrls.getInstance().getSignBindUrl() : ApiUrls.getInstance().getBatchSignBindUrl();
        NetManage.post(url, params, new CertModel.Checked(listener) {
            @Override
            void ok(NetBean bean) {
                // The reply's data is read twice: once as a ResultBean and once for its submit
                // list.
                ResultBean result = JsonUtils.fromJson(bean.getData(), ResultBean.class);
                JsonArray list = bean.getData().getAsJsonObject().getAsJsonArray(ConstantValue.SUBMIT_LIST);
                // Only a one-item list becomes the result's data as a DataBean; for larger
                // batches, the ResultBean parsed from data is kept as it is.
                if (list != null && list.size() == 1) {
                    result.setData(JsonUtils.fromJson(list.get(0), DataBean.class));
                }
                // Status and message are set after parsing, so whatever data held for them is
                // overwritten with SUCCESS and SIGN_SUCCESS.
                result.setStatus(ErrorCode.SUCCESS);
                result.setMessage(ErrorHint.SIGN_SUCCESS);
                listener.callback(result.toJson());
            }
        });
    }
}
