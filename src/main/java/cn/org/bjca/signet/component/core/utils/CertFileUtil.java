/*
 * Shared helpers for the tasks: posting Handler messages, turning a SignetException into ERR_CODE
 * and ERR_MSG entries, formatting lock times and building device info. It also loads the trusted
 * server certificate from assets and sets up WebViews. Errors and results share message 2110, with
 * the detail left in SessionCache.resultMap.
 */
package cn.org.bjca.signet.component.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.org.bjca.signet.component.core.adapter.SignetWebReqAdapter;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.config.SignetConfig;
import cn.org.bjca.signet.component.core.exception.SignetException;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 消息发送、错误回填与网页、设备相关的公共方法
 */
public class CertFileUtil {

    /**
     * 可信服务器证书在 assets 中的文件名
     */
    public static final String TRUST_CERT_FILE = "signet_trust.cer";

    public static void sendMessage(int what, Object obj, Handler handler) {
        // Message.obtain takes a pooled message; the handler must not be null.
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    public static void sendResult(int what, Object obj, Handler handler) {
        sendMessage(what, obj, handler);
    }

    /**
     * 错误码（服务端错误码按 SignetConfig.replacementCodes 转换）与信息写入结果，不发消息
     */
    public static void handleException(SignetException e) {
        String code = e.getErrCode();
        // A code with no entry in replacementCodes is stored as it is; one with an entry is stored
        // as the mapped value.
        if (SignetConfig.replacementCodes.containsKey(code)) {
            code = SignetConfig.replacementCodes.get(code);
        }
        SessionCache.resultMap.put("ERR_CODE", code);
        SessionCache.resultMap.put("ERR_MSG", e.getMessage());
    }

    public static void sendError(SignetException e, Handler handler) {
        // The error is written before the message is sent, so ERR_CODE is already in place when
        // 2110 arrives.
        handleException(e);
        sendMessage(2110, null, handler);
    }

    public static void sendException(SignetException e, Handler handler) {
        sendError(e, handler);
    }

    /**
     * 冻结剩余时间（秒）转为可读文本，例如 3725 为 "1小时2分5秒"
     */
    public static String formatLockTime(String lockTime) {
        long seconds;
        try {
            // A null or non-numeric value makes parsing throw, and the input comes back unchanged,
            // null included.
            seconds = Long.parseLong(lockTime.trim());
        } catch (Exception e) {
            return lockTime;
        }
        StringBuilder text = new StringBuilder();
        // Hours appear only from 3600 up and minutes only from 60 up, and once hours show, minutes
        // always follow. For example, 3605 gives "1小时0分5秒" and 45 gives "45秒".
        if (seconds >= 3600) text.append(seconds / 3600).append("小时");
        if (seconds >= 60) text.append(seconds % 3600 / 60).append("分");
        // A negative number skips both branches and keeps its sign, so -5 gives "-5秒".
        return text.append(seconds % 60).append("秒").toString();
    }

    /**
     * 登录时上送的设备信息（JSON文本）
     */
    public static String getDeviceInfo(Context context) {
        Map<String, String> info = new LinkedHashMap<>();
        // DeviceIdUtil returns a stored value after its first call, so repeated calls send the
        // same id.
        info.put("deviceID", DeviceIdUtil.getDeviceId(context));
        info.put("deviceName", Build.MANUFACTURER + " " + Build.MODEL);
        info.put("deviceType", "Android");
        info.put("osVersion", Build.VERSION.RELEASE);
        return JsonSerializer.toJson(info);
    }

    public static X509Certificate readTrustCert(Context context) throws Exception {
        byte[] cert = FileUtil.readAssetBytes(context, TRUST_CERT_FILE);
        // A missing asset is reported with the message SignetConfig keeps under 2002.
        if (cert == null) {
            throw new SignetException(SignetConfig.errorMessages.get(2002));
        }
        // The asset must hold a certificate that CertificateFactory can parse, or a
        // CertificateException escapes to the caller.
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebView(WebView webView, Activity activity) {
        WebSettings settings = webView.getSettings();
        // JavaScript, DOM storage and file access are turned on and caching is off, so each load
        // goes to the network. The transparent background lets the activity show through.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public static void sendToAdapter(SignetWebReqAdapter adapter, String json, String jsCallBackName) {
        adapter.handleRequest(json, jsCallBackName);
    }
}
