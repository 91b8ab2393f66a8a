/*
 * Sends JSON requests over HTTP or HTTPS and parses the JSON reply into a requested class. The
 * post overloads all funnel into postJson, which builds the URL from SERV_URL, writes the body,
 * reads the whole reply and converts it with JsonSerializer. setTrustCert installs a static socket
 * factory that applies to every later HTTPS request from any caller.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.org.bjca.signet.component.core.config.SignetConfig;
import cn.org.bjca.signet.component.core.exception.SignetException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 向 MSSP 服务（AppConfig SERV_URL，以 /MSSPServer/ 结尾）POST JSON。相对路径接在 SERV_URL 后，
 * 以 "/" 开头的路径接在服务主机根上。网络或应答错误抛出 SignetException。
 */
public class RequestSender {

    /**
     * Null until setTrustCert runs; while null, HTTPS connections keep the platform default trust.
     */
    private static SSLSocketFactory trustFactory;

    /**
     * The key store holds only this certificate, so later HTTPS servers are accepted only if their
     * chain leads to it; calling again replaces the previous factory.
     */
    public static void setTrustCert(X509Certificate cert) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setCertificateEntry("signet", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), null);
        trustFactory = sslContext.getSocketFactory();
    }

    public static boolean isNetworkAvailable(Context context, String hostUrl) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Checks only that a network is connected and the URL text is non-empty; the host itself
        // is not contacted.
        return info != null && info.isConnected() && !StringUtil.isEmpty(hostUrl);
    }

    /**
     * A String whose static type is String picks this overload and is sent verbatim; a String held
     * in an Object variable goes to postBean and is serialized as a JSON string literal.
     */
    public static <T> T post(Context context, String path, String json, Class<T> type) throws SignetException {
        return postJson(context, path, json, type);
    }

    public static <T> T post(Context context, String path, Object request, Class<T> type) throws SignetException {
        return postBean(context, path, request, type);
    }

    public static <T> T postBean(Context context, String path, Object request, Class<T> type) throws SignetException {
        return postJson(context, path, JsonSerializer.toJson(request), type);
    }

    public static <T> T postJson(Context context, String path, String json, Class<T> type) throws SignetException {
        String servUrl = AppConfig.getString(context, "SERV_URL");
        if (StringUtil.isEmpty(servUrl)) {
            throw new SignetException("0x12200001", "参数不能为空 : SERV_URL");
        }
        String url = path.startsWith("/") ? servUrl.replaceFirst("^(\\w+://[^/]+).*$", "$1") + path : servUrl + path;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn instanceof HttpsURLConnection && trustFactory != null) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(trustFactory);
            }
            // Connecting waits up to 15 s and each read up to 30 s before an exception ends the
            // request.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            // Error statuses carry their body in the error stream, which may be null; the loop
            // then reads nothing.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            conn.disconnect();
            // Only 200 counts as success; other 2xx and 3xx codes also raise an error once the
            // body is read.
            if (status != 200) {
                throw new SignetException(SignetConfig.errorMessages.get(2001) + " : HTTP " + status);
            }
            T response = JsonSerializer.fromJson(body.toString("UTF-8"), type);
            // Gson returns null for an empty body, which would otherwise reach the caller as a
            // null response.
            if (response == null) {
                throw new SignetException(SignetConfig.errorMessages.get(2001) + " : " + path);
            }
            return response;
        } catch (SignetException e) {
            throw e;
        } catch (Exception e) {
            throw new SignetException(SignetConfig.errorMessages.get(2001) + " : " + e.getMessage());
        }
    }
}
