package cn.org.bjca.signet.component.core.adapter;

import android.os.Handler;
import android.webkit.WebView;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.RequestSender;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

/**
 * 网页（assets/MsspClient）请求的执行者。页面经 signet.transmit 送来 JSON：
 * {"operType":"cancel"} 取消（2115）；{"operType":"finish"} 结束并成功（2020）；
 * {"operType":"message","code":n} 转交消息 n；{"path":"m2/...","data":{...}} 把 data（补上 appId 与 accessToken）
 * 发给服务端，应答 JSON 交回页面回调 jsCallBackName。
 */
public class SignetWebReqAdapter {

    private final SignetCoreApiActivity activity;
    private final WebView webView;
    private final SignetBaseCallBack callBack;
    private final Handler handler;

    public SignetWebReqAdapter(SignetCoreApiActivity activity, WebView webView, SignetBaseCallBack callBack, Handler handler) {
        this.activity = activity;
        this.webView = webView;
        this.callBack = callBack;
        this.handler = handler;
    }

    public void handleRequest(final String json, final String jsCallBackName) {
        new Thread(new Runnable() {
            public void run() {
                String answer;
                try {
                    JsonObject request = JsonParser.parseString(json).getAsJsonObject();
                    String operType = request.has("operType") ? request.get("operType").getAsString() : "";
                    if ("cancel".equals(operType)) {
                        CertFileUtil.sendMessage(2115, null, handler);
                        return;
                    } else if ("finish".equals(operType)) {
                        CertFileUtil.sendMessage(2020, null, handler);
                        return;
                    } else if ("message".equals(operType)) {
                        CertFileUtil.sendMessage(request.get("code").getAsInt(), null, handler);
                        return;
                    }
                    JsonObject data = request.has("data") ? request.getAsJsonObject("data") : new JsonObject();
                    String msspId = AppConfig.getString(activity, "CURRENT_MSSP_ID");
                    data.addProperty("appId", AppConfig.getString(activity, "APP_ID"));
                    if (!data.has("accessToken")) {
                        data.addProperty("accessToken", cn.org.bjca.signet.component.core.db.CoreDataManager.getInstance(activity).readValue(msspId, "_TOKEN"));
                    }
                    answer = RequestSender.postJson(activity, request.get("path").getAsString(), data.toString(), JsonObject.class).toString();
                } catch (SignetException e) {
                    answer = "{\"errCode\":\"" + e.getErrCode() + "\",\"errMsg\":" + JSONObject.quote(e.getMessage()) + "}";
                } catch (RuntimeException e) {
                    answer = "{\"errCode\":\"0x12100000\",\"errMsg\":" + JSONObject.quote("参数异常 : " + e.getMessage()) + "}";
                }
                final String script = "javascript:" + jsCallBackName + "(" + JSONObject.quote(answer) + ")";
                webView.post(new Runnable() {
                    public void run() {
                        webView.loadUrl(script);
                    }
                });
            }
        }).start();
    }
}
