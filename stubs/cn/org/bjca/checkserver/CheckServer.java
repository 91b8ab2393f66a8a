// Stand-in for the check server that takes the app's crash logs (am/mobile/saveErrorMsg), run on 127.0.0.1: the app reaches it as the HTTP proxy of EnvUrl's http:// addresses.
package cn.org.bjca.checkserver;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CheckServer {

    public static final String SAVE_ERROR_MSG = "/am/mobile/saveErrorMsg";
    /** The stand-in's own path: the logs kept so far, as an administrator would read them. */
    public static final String LOGS = "/logs";
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
    private final AtomicInteger refused = new AtomicInteger();

    private static class ErrorMsgs {
        List<Map<String, String>> errorMsgList;
    }

    public CheckServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(SAVE_ERROR_MSG, this::saveErrorMsg);
        server.createContext(LOGS, ex -> answer(ex, 200, result("0", "成功", logs)));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Each error message received, with the client's headers (clientId, version, phoneModel ...). */
    public List<Map<String, String>> logs() {
        return new ArrayList<>(logs);
    }

    /** How many uploads were answered with status "1" so far. */
    public int refused() {
        return refused.get();
    }

    private void saveErrorMsg(HttpExchange ex) throws IOException {
        ErrorMsgs body = null;
        try {
            body = GSON.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), ErrorMsgs.class);
        } catch (JsonSyntaxException e) {
            // answered below
        }
        if (!"POST".equals(ex.getRequestMethod()) || body == null || body.errorMsgList == null || body.errorMsgList.isEmpty()) {
            refuse(ex, "参数错误");
            return;
        }
        for (Map<String, String> item : body.errorMsgList) {
            if (item == null || item.get("errorMsg") == null || item.get("errorMsg").trim().isEmpty()) {
                refuse(ex, "errorMsg不能为空");
                return;
            }
        }
        for (Map<String, String> item : body.errorMsgList) {
            Map<String, String> log = new LinkedHashMap<>();
            for (String header : new String[]{"clientId", "version", "clientType", "deviceType", "phoneModel", "phoneBrand", "phoneVersion"}) {
                log.put(header, ex.getRequestHeaders().getFirst(header));
            }
            log.put("host", ex.getRequestHeaders().getFirst("Host"));
            log.put("errorMsg", item.get("errorMsg"));
            logs.add(log);
        }
        answer(ex, 200, result("0", "成功", null));
    }

    private void refuse(HttpExchange ex, String message) throws IOException {
        refused.incrementAndGet();
        answer(ex, 200, result("1", message, null));
    }

    private static Map<String, Object> result(String status, String message, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", status);
        result.put("message", message);
        if (data != null) {
            result.put("data", data);
        }
        return result;
    }

    private static void answer(HttpExchange ex, int code, Object json) throws IOException {
        byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
