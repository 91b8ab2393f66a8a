// Stand-in for the doctor cloud-sign server (EnvCheck's bases, the paths of ApiUrls and DoctorUrl), run on 127.0.0.1: doctors, the SMS codes it sends them, the agreement list, certificates from a CA of its own on the phone's request, sign jobs with their signatures and stamps, and error logs.
package cn.org.bjca.cloudsign;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON over HTTP at {@code <base>/<path>}; every answer carries status ("0" is success), message and data.
 * A business system's own paths: {@code biz/doctor} {userId, name, phone, stamp?} gives {userId, openId};
 * {@code biz/sms} {phone} gives the last SMS code sent to that phone; {@code biz/job} {clientId, userId, data}
 * creates a sign job and gives its uniqueId; {@code biz/jobinfo} {uniqueId} reads a job back with its signature,
 * stamp and whether the signature verified under the doctor's certificate; {@code biz/logs} lists the error logs.
 */
public class CloudSignServer {
    private static final Provider BC = new BouncyCastleProvider();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The stand-in's own statuses where the SDK's ErrorCode names none. */
    public static final String CODE_WRONG = "005x012";
    static final String NO_USER = "002x065", NO_DATA = "003x081", NOT_SELF = "003x072", DATA_STATE = "003x070", CERT_ERROR = "004x001";

    static class Doctor {
        String userId, name, phone, stamp = "", smsCode, authCode;
        X509CertificateHolder cert;
    }

    /** A sign job of a business system, or a hash the doctor signed. */
    static class Job {
        String uniqueId, clientId, userId, data, signedData, signedStamp;
        boolean verified;
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair ca;
    private final X500Name caName = new X500Name("CN=Cloud Sign Stand-in SM2 CA,C=CN");
    private final Map<String, Doctor> doctors = new LinkedHashMap<>();
    private final Map<String, String> inbox = new LinkedHashMap<>();
    private final Map<String, Job> jobs = new LinkedHashMap<>();
    private final JsonArray logs = new JsonArray();

    public CloudSignServer() throws Exception {
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", BC);
        ec.initialize(new ECNamedCurveGenParameterSpec("sm2p256v1"));
        ca = ec.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** http://127.0.0.1:port, the base of the business system's paths. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The error logs received, as biz/logs lists them. */
    public synchronized String logs() {
        return GSON.toJson(logs);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject answer;
        try {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject request = type != null && type.startsWith("application/x-www-form-urlencoded") ? form(body)
                    : body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            synchronized (this) {
                answer = answer(path, request);
            }
        } catch (Exception e) {
            answer = result("007x001", "请求异常: " + e, null);
        }
        byte[] bytes = answer == null ? new byte[0] : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static JsonObject form(String body) {
        JsonObject o = new JsonObject();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            o.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return o;
    }

    static JsonObject result(String status, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    static JsonObject ok(JsonElement data) {
        return result("0", "成功", data);
    }

    static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private String code(int digits) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < digits; i++) text.append(random.nextInt(10));
        return text.toString();
    }

    private Job job(String userId, String data) {
        Job job = new Job();
        job.uniqueId = "RX" + code(12);
        job.userId = userId;
        job.data = data;
        jobs.put(job.uniqueId, job);
        return job;
    }

    /** The openId of a user id: MD5 of its UTF-8 bytes in lower-case hex. */
    static String openId(String userId) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(userId.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The answer to a path, or null for a path it does not serve (HTTP 404). */
    JsonObject answer(String path, JsonObject req) throws Exception {
        Doctor doctor = doctors.get(text(req, "userId"));
        switch (path) {
            case "biz/doctor": {
                doctor = new Doctor();
                doctor.userId = text(req, "userId").isEmpty() ? "D" + code(8) : text(req, "userId");
                doctor.name = text(req, "name");
                doctor.phone = text(req, "phone");
                doctor.stamp = text(req, "stamp");
                doctors.put(doctor.userId, doctor);
                JsonObject o = ok(null);
                o.addProperty("userId", doctor.userId);
                o.addProperty("openId", openId(doctor.userId));
                return o;
            }
            case "biz/sms": {
                if (!inbox.containsKey(text(req, "phone"))) return result(NO_DATA, "该手机号未收到短信", null);
                JsonObject o = ok(null);
                o.addProperty("smsCode", inbox.get(text(req, "phone")));
                return o;
            }
            case "biz/job": {
                Job job = job(text(req, "userId"), text(req, "data"));
                job.clientId = text(req, "clientId");
                JsonObject o = ok(null);
                o.addProperty("uniqueId", job.uniqueId);
                return o;
            }
            case "biz/jobinfo": {
                Job job = jobs.get(text(req, "uniqueId"));
                return job == null ? result(NO_DATA, "签名任务不存在", null) : ok(GSON.toJsonTree(job));
            }
            case "biz/logs":
                return ok(logs);
            case "am/v3/common/agreementList": {
                JsonArray list = new JsonArray();
                if ("certDown".equals(text(req, "type"))) {
                    JsonObject agreement = new JsonObject();
                    agreement.addProperty("agreementName", "《数字证书服务协议》");
                    agreement.addProperty("agreementUrl", "agreement/certDown.html");
                    list.add(agreement);
                }
                return ok(list);
            }
            case "am/v3/userCenter/account/getSMSVerifyCode": {
                if (doctor == null) return result(NO_USER, "用户不存在", null);
                doctor.smsCode = code(6);
                inbox.put(doctor.phone, doctor.smsCode);
                JsonObject data = new JsonObject();
                data.addProperty("phone", doctor.phone.replaceAll("(\\d{3})\\d{4}(\\d*)", "$1****$2"));
                return ok(data);
            }
            case "am/v3/doctor/cert/getAuthCode":
            case "am/v3/userCenter/user/getAuthCode": {
                if (doctor == null) return result(NO_USER, "用户不存在", null);
                if (doctor.smsCode == null || !doctor.smsCode.equals(text(req, "verifyCode"))) return result(CODE_WRONG, "短信验证码错误", null);
                doctor.smsCode = null;
                doctor.authCode = code(10);
                JsonObject data = new JsonObject();
                data.addProperty("authCode", doctor.authCode);
                return ok(data);
            }
            case "am/v3/doctor/cert/bindCertInfoNew":
            case "am/v3/userCenter/user/bindCert":
                return bindCert(doctor, req);
            case "am/v3/recipe/authorizeSign": {
                if (doctor == null) return result(NO_USER, "用户不存在", null);
                JsonArray list = new JsonArray();
                for (JsonElement id : req.getAsJsonArray("uniqueIdList")) {
                    Job job = id.isJsonNull() ? null : jobs.get(id.getAsString());
                    if (job == null || !job.clientId.equals(text(req, "firmId"))) return result(NO_DATA, "签名任务不存在", null);
                    if (!job.userId.equals(doctor.userId)) return result(NOT_SELF, "签名任务不属于该医生", null);
                    if (job.signedData != null) return result(DATA_STATE, "签名任务已签署", null);
                    JsonObject o = new JsonObject();
                    o.addProperty("uniqueId", job.uniqueId);
                    o.addProperty("data", job.data);
                    list.add(o);
                }
                return ok(list);
            }
            case "am/v3/recipe/signBind":
            case "am/v3/recipe/batchSignBind":
                return signBind(doctor, req);
            case "actionMonitor/error/saveErrorMsg": {
                JsonObject entry = JsonParser.parseString(text(req, "jsonMap")).getAsJsonObject();
                for (JsonElement msg : entry.getAsJsonArray("errorMsgList")) {
                    msg.getAsJsonObject().addProperty("userId", text(entry, "userId"));
                    logs.add(msg);
                }
                return ok(null);
            }
            default:
                return null;
        }
    }

    /** Issues the doctor's certificate on the phone's PKCS#10 request, once per SMS-verified auth code. */
    private JsonObject bindCert(Doctor doctor, JsonObject req) throws Exception {
        if (doctor == null) return result(NO_USER, "用户不存在", null);
        if (doctor.authCode == null || !doctor.authCode.equals(text(req, "authCode"))) return result(CODE_WRONG, "授权码错误或已失效", null);
        PKCS10CertificationRequest p10 = new PKCS10CertificationRequest(Base64.getDecoder().decode(text(req, "p10")));
        if (!p10.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(p10.getSubjectPublicKeyInfo()))) {
            return result(CERT_ERROR, "证书请求验签失败", null);
        }
        doctor.authCode = null;
        X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "CN").addRDN(BCStyle.OU, doctor.userId)
                .addRDN(BCStyle.CN, doctor.name).build();
        doctor.cert = new X509v3CertificateBuilder(caName, new BigInteger(64, random), new Date(System.currentTimeMillis() - 60000),
                new Date(System.currentTimeMillis() + 365L * 86400000), subject, p10.getSubjectPublicKeyInfo())
                .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(ca.getPrivate()));
        JsonObject data = new JsonObject();
        data.addProperty("cert", Base64.getEncoder().encodeToString(doctor.cert.getEncoded()));
        data.addProperty("certId", doctor.cert.getSerialNumber().toString(16));
        return ok(data);
    }

    /**
     * Keeps each signature: of a job ("uniqueId") over its data, or of a hash ("hash", kept as a new record); those
     * that verify under the doctor's certificate get the doctor's stamp and go to uniqueIds, the others to failUniqueIds.
     */
    private JsonObject signBind(Doctor doctor, JsonObject req) throws Exception {
        if (doctor == null || doctor.cert == null) return result(NO_USER, "用户证书不存在", null);
        JsonArray ids = new JsonArray(), failed = new JsonArray(), list = new JsonArray();
        for (JsonElement e : req.getAsJsonArray("list")) {
            JsonObject item = e.getAsJsonObject();
            Job job = jobs.get(text(item, "uniqueId"));
            if (job == null && !item.has("hash")) return result(NO_DATA, "签名任务不存在", null);
            if (job == null) {
                job = job(doctor.userId, text(item, "hash"));
            }
            Signature verifier = Signature.getInstance("SM3withSM2", BC);
            verifier.initVerify(new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().setProvider(BC).getCertificate(doctor.cert));
            verifier.update(job.data.getBytes(StandardCharsets.UTF_8));
            job.verified = job.userId.equals(doctor.userId) && verifier.verify(Base64.getDecoder().decode(text(item, "signedData")));
            if (job.verified) {
                job.signedData = text(item, "signedData");
                job.signedStamp = doctor.stamp;
                ids.add(job.uniqueId);
                JsonObject signed = new JsonObject();
                signed.addProperty("uniqueId", job.uniqueId);
                signed.addProperty("signedData", job.signedData);
                signed.addProperty("signedStamp", job.signedStamp);
                list.add(signed);
            } else {
                failed.add(job.uniqueId);
            }
        }
        JsonObject data = new JsonObject();
        data.add("uniqueIds", ids);
        data.add("failUniqueIds", failed);
        data.add("list", list);
        return ok(data);
    }
}
