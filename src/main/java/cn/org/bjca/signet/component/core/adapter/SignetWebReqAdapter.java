/*
 * Runs every page request on a new background thread, parses its JSON and dispatches on operType.
 * Control messages go to the activity's handler and return without answering the page. register
 * and server calls produce a JSON answer, which is posted back to the WebView as a call of
 * jsCallBackName with the answer as a quoted string. Activation answers through activateAndAnswer,
 * possibly after a detour through the PIN keyboard. Errors become errCode/errMsg answers: a
 * SignetException keeps its code, and any other runtime failure becomes 0x12100000.
 */
package cn.org.bjca.signet.component.core.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import android.util.Base64;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.bean.protocols.MsspResponseBase;
import cn.org.bjca.signet.component.core.bean.protocols.PrecheckRequest;
import cn.org.bjca.signet.component.core.bean.protocols.ReqCertRequest;
import cn.org.bjca.signet.component.core.bean.protocols.ReqCertResponse;
import cn.org.bjca.signet.component.core.bean.protocols.UserActiveRequest;
import cn.org.bjca.signet.component.core.bean.protocols.UserAutoLoginResponse;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.enums.IdCardType;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.task.PinCertTask;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.RandomUtil;
import cn.org.bjca.signet.component.core.utils.RequestSender;
import cn.org.bjca.signet.component.core.utils.StringUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.util.BigIntegers;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

/**
 * 网页（assets/MsspClient）请求的执行者。页面经 signet.transmit 送来 JSON：
 * {"operType":"cancel"} 取消（2115）；{"operType":"finish"} 结束并成功（2020）；
 * {"operType":"message","code":n} 转交消息 n；idcard、selfreg、findback 为自助注册与找回的步骤（见 register）；{"operType":"activate","smsCode":"...","pin":"..."} 激活并下发协同证书
 * （见 activate；没给PIN时由密码键盘设置）；{"path":"m2/...","data":{...}} 把 data（补上 appId 与 accessToken）发给服务端。
 * 应答 JSON 交回页面回调 jsCallBackName。
 */
public class SignetWebReqAdapter {

    private final SignetCoreApiActivity activity;
    private final WebView webView;
    private final SignetBaseCallBack callBack;
    /**
     * The activity's handler, which receives the numeric messages sent through CertFileUtil.
     */
    private final Handler handler;

    public SignetWebReqAdapter(SignetCoreApiActivity activity, WebView webView, SignetBaseCallBack callBack, Handler handler) {
        this.activity = activity;
        this.webView = webView;
        this.callBack = callBack;
        this.handler = handler;
    }

    public void handleRequest(final String json, final String jsCallBackName) {
        // Network calls run on this thread, off the main thread; WebView calls go back through
        // webView.post.
        new Thread(new Runnable() {
            public void run() {
                String answer;
                try {
                    JsonObject request = JsonParser.parseString(json).getAsJsonObject();
                    // A missing operType becomes "", which falls through to the server-call path.
                    String operType = request.has("operType") ? request.get("operType").getAsString() : "";
                    if ("cancel".equals(operType)) {
                        CertFileUtil.sendMessage(2115, null, handler);
                        // cancel, finish and message give the page no answer; the handler's
                        // reaction is their only effect.
                        return;
                    } else if ("finish".equals(operType)) {
                        CertFileUtil.sendMessage(2020, null, handler);
                        return;
                    } else if ("message".equals(operType)) {
                        // A missing code throws here and is answered as a parameter error.
                        CertFileUtil.sendMessage(request.get("code").getAsInt(), null, handler);
                        return;
                    } else if ("activate".equals(operType)) {
                        String smsCode = request.has("smsCode") ? request.get("smsCode").getAsString() : "";
                        String pin = request.has("pin") ? request.get("pin").getAsString() : "";
                        // An empty PIN with no USE_PIN policy activates directly, and activate
                        // then falls back to PIN_GEN_CERT.
                        if (StringUtil.isEmpty(pin) && needsPin()) {
                            askPin(smsCode, jsCallBackName);
                        } else {
                            activateAndAnswer(smsCode, pin, jsCallBackName);
                        }
                        // Activation answers the page itself, possibly later from the PIN
                        // keyboard's thread, so this thread posts nothing.
                        return;
                    } else if ("idcard".equals(operType) || "selfreg".equals(operType) || "findback".equals(operType)) {
                        answer = register(operType, request);
                    } else {
                        // The page's data object is changed in place: appId is always overwritten,
                        // accessToken only when the page sent none. For example,
                        // {"path":"m2/x","data":{"a":1}} posts
                        // {"a":1,"appId":...,"accessToken":...}.
                        JsonObject data = request.has("data") ? request.getAsJsonObject("data") : new JsonObject();
                        String msspId = AppConfig.getString(activity, "CURRENT_MSSP_ID");
                        data.addProperty("appId", AppConfig.getString(activity, "APP_ID"));
                        if (!data.has("accessToken")) {
                            data.addProperty("accessToken", CoreDataManager.getInstance(activity).getValue(msspId, "_TOKEN"));
                        }
                        // A missing path throws and is answered as a parameter error.
                        answer = RequestSender.postJson(activity, request.get("path").getAsString(), data.toString(), JsonObject.class).toString();
                    }
                } catch (SignetException e) {
                    // JSONObject.quote escapes the message and wraps it in quotes, so quotes or
                    // newlines in it keep the answer valid JSON.
                    answer = "{\"errCode\":\"" + e.getErrCode() + "\",\"errMsg\":" + JSONObject.quote(e.getMessage()) + "}";
                } catch (RuntimeException e) {
                    // Also catches JSON shape errors, such as a body that is not an object or a
                    // field with the wrong type.
                    answer = "{\"errCode\":\"0x12100000\",\"errMsg\":" + JSONObject.quote("参数异常 : " + e.getMessage()) + "}";
                }
                // The answer is quoted again, so the page callback receives the JSON text as a
                // string it must parse itself.
                final String script = "javascript:" + jsCallBackName + "(" + JSONObject.quote(answer) + ")";
                webView.post(new Runnable() {
                    public void run() {
                        webView.loadUrl(script);
                    }
                });
            }
        }).start();
    }

    /**
     * 自助注册与找回的页面步骤：idcard 上传识别过的身份证（m2/uploadidcardimage），再转到手机号页面（2025）；
     * selfreg 以手机号（data）与身份证上的姓名、号码自助注册（m2/selfreg），findback 以页面填写的姓名、证件类型、
     * 号码（企业用户为姓名、号码与 enterOrg，证件类型同 FindBackUserCallBack 定为 SF）找回（m2/regwithuseraccount），通过后发 2023 进入活体检测或激活页面
     */
    private String register(String operType, JsonObject request) throws SignetException {
        // Values left by the ID card scan earlier in the session; a missing key gives a null
        // field.
        Map<String, String> card = SessionCache.ocrInfoMap;
        if ("idcard".equals(operType)) {
            JsonObject upload = new JsonObject();
            upload.addProperty("appId", AppConfig.getString(activity, "APP_ID"));
            upload.addProperty("version", "2.0");
            upload.addProperty("userName", card.get("USER_NAME"));
            upload.addProperty("cardNumber", card.get("USER_ID_CARD_NUMBER"));
            upload.addProperty("cardPeriod", card.get("USER_ID_CARD_PERIOD"));
            upload.addProperty("idCardImage", card.get("USER_ID_CARD_INFOSIDE_IMGBASE64"));
            MsspResponseBase uploaded = RequestSender.postJson(activity, "m2/uploadidcardimage", upload.toString(), MsspResponseBase.class);
            // A non-zero code aborts before the self-register flag is set and before the page
            // moves on.
            if (!uploaded.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(uploaded.getErrCode(), uploaded.getErrMsg());
            }
            // Records in the session results that this user is registering themselves.
            SessionCache.resultMap.put("USER_SELFREGISTER", "1");
            CertFileUtil.sendMessage(2025, null, handler);
        } else {
            // The whole page request, operType included, is mapped onto PrecheckRequest.
            PrecheckRequest check = JsonSerializer.fromJson(request.toString(), PrecheckRequest.class);
            if ("selfreg".equals(operType)) {
                // selfreg takes the name and number from the scanned card, overriding anything the
                // page sent.
                check.setUserName(card.get("USER_NAME"));
                check.setCardNumber(card.get("USER_ID_CARD_NUMBER"));
            } else if (check.getEnterOrg() != null) {
                check.setCardType(IdCardType.SF.toString());
            }
            // A failed precheck throws, so 2023 is sent only after it succeeds.
            PinCertTask.precheck(activity, "selfreg".equals(operType) ? "m2/selfreg" : "m2/regwithuseraccount", check);
            CertFileUtil.sendMessage(2023, null, handler);
        }
        return "{\"errCode\":\"0\"}";
    }

    /**
     * 激活并把结果交回页面：成功发 2116（自动登录），失败以该错误结束本次操作
     */
    private void activateAndAnswer(String smsCode, String pin, String jsCallBackName) {
        // Starts as success and is replaced by the error if activation fails.
        String answer = "{\"errCode\":\"0\"}";
        try {
            activate(smsCode, pin);
            CertFileUtil.sendMessage(2116, null, handler);
        } catch (SignetException e) {
            answer = "{\"errCode\":\"" + e.getErrCode() + "\",\"errMsg\":" + JSONObject.quote(e.getMessage()) + "}";
            // The error also goes to the handler, so both the page and the activity learn of it.
            CertFileUtil.sendError(e, handler);
        }
        // Posted from whichever thread ran activation: the request thread or the thread started by
        // the PIN keyboard.
        final String done = "javascript:" + jsCallBackName + "(" + JSONObject.quote(answer) + ")";
        webView.post(new Runnable() {
            public void run() {
                webView.loadUrl(done);
            }
        });
    }

    /**
     * 页面没给PIN、又有用PIN的证书策略时（2201/2202 用接口传入的PIN）由密码键盘设置PIN
     */
    private boolean needsPin() {
        // String.valueOf turns a missing REQ_CODE into "null", which matches neither code.
        String reqCode = String.valueOf(SessionCache.resultMap.get("REQ_CODE"));
        if ("2201".equals(reqCode) || "2202".equals(reqCode)) return false;
        AppPolicy policy = JsonSerializer.fromJson(AppConfig.getString(activity, "APP_POLICY" + AppConfig.getString(activity, "APP_ID")), AppPolicy.class);
        // A single USE_PIN policy is enough to require the keyboard, even alongside policies that
        // use no PIN.
        for (CertPolicy certPolicy : policy.getCertPolicys()) {
            if ("USE_PIN".equalsIgnoreCase(certPolicy.getUsePINPolicy())) return true;
        }
        return false;
    }

    /**
     * 密码键盘：提交（2119）后用该PIN激活，关闭（2115）即取消本次操作
     */
    private void askPin(final String smsCode, final String jsCallBackName) {
        // Bound to the main looper, so handleMessage and DialogHelper run on the UI thread.
        final Handler pinHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every other keyboard message, including closing, is forwarded unchanged to the
                // activity handler.
                if (msg.what != 2119) {
                    CertFileUtil.sendMessage(msg.what, msg.obj, handler);
                    return;
                }
                final String pin = String.valueOf(msg.obj);
                // The keyboard closes and a mask covers the screen while activation runs.
                DialogHelper.dismissDialog();
                DialogHelper.showMask(activity);
                // A new thread is needed because activation makes network calls and handleMessage
                // runs on the main thread.
                new Thread(new Runnable() {
                    public void run() {
                        activateAndAnswer(smsCode, pin, jsCallBackName);
                    }
                }).start();
            }
        };
        // Posted rather than called directly, because askPin runs on the request thread.
        pinHandler.post(new Runnable() {
            public void run() {
                DialogHelper.show(activity, pinHandler);
            }
        });
    }

    /**
     * 激活（m2/useractive，短信验证码）后按应用策略中每条协同证书策略申请证书（m2/reqcert）：
     * SM2 由客户端生成分量 d1 并上送 d1^-1·G，RSA 由服务端给出分量 d1。分量用PIN（RandomUtil.pinCipher）
     * 加密保存为 _算法_用途_RANDOM，证书保存为 _算法_用途_CERT。不用PIN的策略用随机生成并保存的 _RANDOM_PIN；
     * 页面没给PIN时用接口传入的 PIN_GEN_CERT。
     */
    private void activate(String smsCode, String pin) throws SignetException {
        String msspId = AppConfig.getString(activity, "CURRENT_MSSP_ID");
        CoreDataManager data = CoreDataManager.getInstance(activity);
        UserActiveRequest activeRequest = new UserActiveRequest();
        activeRequest.setAppId(AppConfig.getString(activity, "APP_ID"));
        activeRequest.setVersion("2.0");
        activeRequest.setMsspID(msspId);
        activeRequest.setAuthCode(smsCode);
        activeRequest.setDeviceInfo(CertFileUtil.getDeviceInfo(activity));
        UserAutoLoginResponse active = RequestSender.postBean(activity, "m2/useractive", activeRequest, UserAutoLoginResponse.class);
        if (!active.getErrCode().equalsIgnoreCase("0")) {
            throw new SignetException(active.getErrCode(), active.getErrMsg());
        }
        // The token is stored before any certificate is requested, so it stays saved even if a
        // later policy fails.
        data.setValue(msspId, "_TOKEN", active.getAccessToken());
        String userPin = StringUtil.isEmpty(pin) ? AppConfig.getString(activity, "PIN_GEN_CERT") : pin;
        // One random 12-character PIN serves every non-PIN policy in this activation, so each such
        // policy writes the same value to _RANDOM_PIN.
        String randomPin = RandomUtil.randomString(12);
        AppPolicy policy = JsonSerializer.fromJson(AppConfig.getString(activity, "APP_POLICY" + AppConfig.getString(activity, "APP_ID")), AppPolicy.class);
        X9ECParameters sm2 = GMNamedCurves.getByOID(GMObjectIdentifiers.sm2p256v1);
        for (CertPolicy certPolicy : policy.getCertPolicys()) {
            // Only COORDINATION policies get certificates here; all others are skipped.
            if (!"COORDINATION".equalsIgnoreCase(certPolicy.getCertGenType())) continue;
            boolean usePin = "USE_PIN".equalsIgnoreCase(certPolicy.getUsePINPolicy());
            // The PIN is checked only for USE_PIN policies, so with none of them an empty or
            // invalid PIN is never rejected.
            if (usePin && !StringUtil.isValidPin(userPin)) {
                throw new SignetException("0x12100000", "参数异常 : 传入的pin码长度不能小于6或大于12，且不能包含特殊字符");
            }
            // For example, algoPolicy "sm2" with signType "sign" gives "_SM2_SIGN", so the keys
            // become "_SM2_SIGN_RANDOM" and "_SM2_SIGN_CERT".
            String column = "_" + certPolicy.getAlgoPolicy().toUpperCase() + "_" + certPolicy.getSignType().toUpperCase();
            ReqCertRequest certRequest = new ReqCertRequest();
            certRequest.setAccessToken(active.getAccessToken());
            certRequest.setVersion("2.0");
            certRequest.setAlgoPolicy(certPolicy.getAlgoPolicy());
            certRequest.setSignType(certPolicy.getSignType());
            BigInteger d1 = null;
            // Any algorithm name containing SM2, in any case, takes the client-generated share
            // path.
            if (certPolicy.getAlgoPolicy().toUpperCase().contains("SM2")) {
                // d1 is drawn from [1, n-1], so it always has an inverse modulo the prime group
                // order n.
                d1 = BigIntegers.createRandomInRange(BigInteger.ONE, sm2.getN().subtract(BigInteger.ONE), new SecureRandom());
                // The uncompressed point encoding is 0x04 followed by 32-byte x and y coordinates,
                // 65 bytes on this curve.
                certRequest.setPublicPart(Base64.encodeToString(sm2.getG().multiply(d1.modInverse(sm2.getN())).getEncoded(false), Base64.NO_WRAP));
            }
            ReqCertResponse cert = RequestSender.postBean(activity, "m2/reqcert", certRequest, ReqCertResponse.class);
            if (!cert.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(cert.getErrCode(), cert.getErrMsg());
            }
            // The SM2 share is left-padded to 32 bytes, the size of the curve order; for other
            // algorithms the server's Base64 random is decoded.
            byte[] share = d1 != null ? BigIntegers.asUnsignedByteArray(32, d1) : Base64.decode(cert.getRandom(), Base64.NO_WRAP);
            // PIN policies seal with the user PIN, other policies with randomPin.
            byte[] sealed = RandomUtil.pinCipher(usePin ? userPin : randomPin, msspId, column + "_RANDOM", share);
            data.setValue(msspId, column + "_RANDOM", Base64.encodeToString(sealed, Base64.NO_WRAP));
            // Each certificate is saved as soon as it is issued, so earlier ones stay saved if a
            // later policy throws.
            data.setValue(msspId, column + "_CERT", cert.getCert());
            if (!usePin) {
                data.setValue(msspId, "_RANDOM_PIN", randomPin);
            }
        }
    }
}
