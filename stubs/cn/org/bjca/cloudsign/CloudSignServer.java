// Stand-in for the doctor cloud-sign server (EnvCheck's bases, the paths of ApiUrls and DoctorUrl), run on 127.0.0.1: doctors, the SMS codes it sends them, the agreement list, certificates from a CA of its own on the phone's request, sign jobs with their signatures and stamps, stamps bound, QR codes, auto-sign grants, OAuth codes, and error logs.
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
 * stamp and whether the signature verified under the doctor's certificate; {@code biz/logs} lists the error logs;
 * {@code biz/qr} {type "login" | "sign" (userId, data: a sign job) | "grant" (orgId, days: an auto-sign grant), clientId}
 * gives the qrString of a QR code it made; {@code biz/oauth} {code, clientId} redeems an OAuth code for the doctor's
 * userId, openId and name. Certificates are valid for the doctor's certDays (biz/doctor, 365 by default) and may be
 * updated in their last UPDATE_DAYS days.
 */
public class CloudSignServer {
    private static final Provider BC = new BouncyCastleProvider();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The stand-in's own statuses where the SDK's ErrorCode names none. */
    public static final String CODE_WRONG = "005x012";
    static final String NO_USER = "002x065", NO_DATA = "003x081", NOT_SELF = "003x072", DATA_STATE = "003x070", CERT_ERROR = "004x001";
    /** Statuses of the SDK's ErrorCode that the stand-in answers with. */
    static final String NO_CERT = "004x007", NO_STAMP = "1002", REFUSED = "1004", UPDATE_NOT_ALLOWED = "1007";
    static final int UPDATE_DAYS = 30;
    private static final long DAY = 86400000L;

    static class Doctor {
        String userId, name, phone, stamp = "", smsCode, authCode;
        int certDays;
        X509CertificateHolder cert;
    }

    /** A QR code a business system had made: a login, a sign job or an auto-sign grant for an org. */
    static class Qr {
        String type, clientId, orgId, uniqueId;
        int days;
    }

    /** An auto-sign grant of a doctor for an org, or an OAuth code (authId the code). */
    static class Grant {
        String authId, userId, orgId, clientId, redirectUri, scope;
        long startTime, endTime;
        boolean stopped;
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
    private final Map<String, Qr> qrs = new LinkedHashMap<>();
    private final Map<String, Grant> grants = new LinkedHashMap<>();
    private final Map<String, Grant> codes = new LinkedHashMap<>();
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
                doctor.certDays = req.has("certDays") ? req.get("certDays").getAsInt() : 365;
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
                data.addProperty("phone", masked(doctor.phone));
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
            case "biz/qr": {
                Qr qr = new Qr();
                qr.type = text(req, "type");
                qr.clientId = text(req, "clientId");
                qr.orgId = text(req, "orgId");
                qr.days = req.has("days") ? req.get("days").getAsInt() : 0;
                if ("sign".equals(qr.type)) {
                    Job job = job(text(req, "userId"), text(req, "data"));
                    job.clientId = qr.clientId;
                    qr.uniqueId = job.uniqueId;
                }
                String qrString = "CSQR" + code(20);
                qrs.put(qrString, qr);
                JsonObject o = ok(null);
                o.addProperty("qrString", qrString);
                return o;
            }
            case "biz/oauth": {
                Grant code = codes.remove(text(req, "code"));
                if (code == null || !code.clientId.equals(text(req, "clientId"))) return result(NO_DATA, "授权码无效", null);
                JsonObject data = new JsonObject();
                data.addProperty("userId", code.userId);
                data.addProperty("openId", openId(code.userId));
                data.addProperty("name", doctors.get(code.userId).name);
                data.addProperty("scope", code.scope);
                return ok(data);
            }
            case "am/v3/doctor/stamp/bind":
            case "am/v3/userCenter/user/setHeadImage": {
                if (doctor == null) return result(NO_USER, "用户不存在", null);
                if (!openId(doctor.userId).equals(text(req, "openId"))) return result(NOT_SELF, "openId与用户不符", null);
                if (text(req, "stampBase64").isEmpty()) return result(NO_DATA, "签章图片为空", null);
                doctor.stamp = text(req, "stampBase64");
                return ok(null);
            }
            case "am/v3/doctor/cert/viewMyCert":
            case "am/v3/userCenter/user/getCert": {
                if (doctor == null || doctor.cert == null) return result(NO_CERT, "用户证书不存在", null);
                JsonObject data = new JsonObject();
                data.addProperty("name", doctor.name);
                data.addProperty("certSn", doctor.cert.getSerialNumber().toString(16));
                data.addProperty("startTime", doctor.cert.getNotBefore().getTime());
                data.addProperty("endTime", doctor.cert.getNotAfter().getTime());
                data.addProperty("stamp", doctor.stamp);
                return ok(data);
            }
            case "am/v3/doctor/getDoctorBaseInfo":
            case "am/v3/userCenter/user/getUserInfo": {
                if (doctor == null) return result(NO_USER, "用户不存在", null);
                JsonObject data = new JsonObject();
                data.addProperty("userId", doctor.userId);
                data.addProperty("openId", openId(doctor.userId));
                data.addProperty("name", doctor.name);
                data.addProperty("phone", masked(doctor.phone));
                data.addProperty("certSn", doctor.cert == null ? "" : doctor.cert.getSerialNumber().toString(16));
                return ok(data);
            }
            case "am/v3/doctor/cert/updateAuthorizeCert": {
                if (doctor == null || doctor.cert == null) return result(NO_CERT, "用户证书不存在", null);
                if (!verify(doctor, doctor.userId, text(req, "signedData"))) return result(CERT_ERROR, "签名验证失败", null);
                if (doctor.cert.getNotAfter().getTime() - System.currentTimeMillis() > UPDATE_DAYS * DAY) {
                    return result(UPDATE_NOT_ALLOWED, "证书有效期满前" + UPDATE_DAYS + "天内方可更新", null);
                }
                doctor.authCode = code(10);
                JsonObject data = new JsonObject();
                data.addProperty("authCode", doctor.authCode);
                return ok(data);
            }
            case "am/qrCode/getParam": {
                Qr qr = qrs.get(text(req, "qrString"));
                if (qr == null || "grant".equals(qr.type)) return result(NO_DATA, "二维码无效", null);
                if (doctor == null || doctor.cert == null) return result(NO_USER, "用户证书不存在", null);
                if ("login".equals(qr.type)) {
                    // the login is the doctor's signature over a challenge of the server's
                    Job job = job(doctor.userId, Base64.getEncoder().encodeToString(code(16).getBytes(StandardCharsets.UTF_8)));
                    job.clientId = qr.clientId;
                    qr.uniqueId = job.uniqueId;
                }
                Job job = jobs.get(qr.uniqueId);
                if (!job.userId.equals(doctor.userId)) return result(NOT_SELF, "签名任务不属于该医生", null);
                JsonObject item = new JsonObject();
                item.addProperty("uniqueId", job.uniqueId);
                item.addProperty("data", job.data);
                JsonObject data = new JsonObject();
                data.addProperty("type", qr.type);
                data.addProperty("clientId", qr.clientId);
                data.add("list", new JsonArray());
                data.getAsJsonArray("list").add(item);
                return ok(data);
            }
            case "am/v3/grant/queryInfo":
            case "am/v3/grant/sure":
                return grant(path.endsWith("sure"), doctor, qrs.get(text(req, "qrString")), req);
            case "am/v3/selfSign/getSelfSignInfo": {
                Grant grant = null;
                for (Grant g : grants.values()) {
                    if (g.userId.equals(text(req, "userId")) && g.orgId.equals(text(req, "orgId"))) grant = g;
                }
                if (grant == null) return result(NO_DATA, "未开启自动签名", null);
                JsonObject data = GSON.toJsonTree(grant).getAsJsonObject();
                data.addProperty("state", live(grant) ? "1" : "0");
                return ok(data);
            }
            case "am/v3/selfSign/quit": {
                Grant grant = grants.get(text(req, "authId"));
                if (grant == null || !grant.userId.equals(text(req, "userId")) || !grant.clientId.equals(text(req, "clientId"))) {
                    return result(NO_DATA, "自动签名授权不存在", null);
                }
                grant.stopped = true;
                JsonObject data = new JsonObject();
                data.addProperty("authId", grant.authId);
                data.addProperty("orgId", grant.orgId);
                return ok(data);
            }
            case "am/v3/forward/authorizeSign": {
                Grant grant = grants.get(text(req, "authId"));
                if (grant == null || doctor == null || !grant.userId.equals(doctor.userId) || !grant.orgId.equals(text(req, "orgId")) || !live(grant)) {
                    return result(REFUSED, "自动签名授权已停止或已过期", null);
                }
                if (doctor.stamp.isEmpty()) return result(NO_STAMP, "签名缺少印章", null);
                if (!verify(doctor, text(req, "hash"), text(req, "signedData"))) return result(CERT_ERROR, "签名验证失败", null);
                Job job = job(doctor.userId, text(req, "hash"));
                job.clientId = grant.clientId;
                job.signedData = text(req, "signedData");
                job.signedStamp = doctor.stamp;
                job.verified = true;
                JsonObject data = new JsonObject();
                data.addProperty("uniqueId", job.uniqueId);
                data.addProperty("signedData", job.signedData);
                data.addProperty("signedStamp", job.signedStamp);
                return ok(data);
            }
            case "am/v3/bjca/authorize/authentication": {
                if (doctor == null || doctor.cert == null) return result(NO_USER, "用户证书不存在", null);
                String signed = text(req, "clientId") + "&" + text(req, "redirectUri") + "&" + text(req, "scope") + "&" + text(req, "state");
                if (!verify(doctor, signed, text(req, "signedData"))) return result(CERT_ERROR, "签名验证失败", null);
                Grant code = new Grant();
                code.authId = code(16);
                code.userId = doctor.userId;
                code.clientId = text(req, "clientId");
                code.redirectUri = text(req, "redirectUri");
                code.scope = text(req, "scope");
                codes.put(code.authId, code);
                JsonObject data = new JsonObject();
                data.addProperty("code", code.authId);
                data.addProperty("state", text(req, "state"));
                data.addProperty("redirectUri", code.redirectUri);
                return ok(data);
            }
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

    private static String masked(String phone) {
        return phone.replaceAll("(\\d{3})\\d{4}(\\d*)", "$1****$2");
    }

    private static boolean live(Grant grant) {
        return !grant.stopped && grant.endTime > System.currentTimeMillis();
    }

    /** Whether signedData is the doctor's signature over the UTF-8 bytes of data, under the certificate issued last. */
    private static boolean verify(Doctor doctor, String data, String signedData) {
        try {
            Signature verifier = Signature.getInstance("SM3withSM2", BC);
            verifier.initVerify(new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().setProvider(BC).getCertificate(doctor.cert));
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signedData));
        } catch (Exception e) {
            return false;
        }
    }

    /** A grant QR code's org and days (queryInfo), or, on the doctor's signature over the code, the grant made (sure). */
    private JsonObject grant(boolean sure, Doctor doctor, Qr qr, JsonObject req) {
        if (qr == null || !"grant".equals(qr.type)) return result(NO_DATA, "授权二维码无效", null);
        if (doctor == null || doctor.cert == null) return result(NO_USER, "用户证书不存在", null);
        JsonObject data = new JsonObject();
        data.addProperty("orgId", qr.orgId);
        data.addProperty("clientId", qr.clientId);
        data.addProperty("days", qr.days);
        if (!sure) return ok(data);
        if (!verify(doctor, text(req, "qrString"), text(req, "signedData"))) return result(CERT_ERROR, "签名验证失败", null);
        Grant grant = new Grant();
        grant.authId = "AU" + code(10);
        grant.userId = doctor.userId;
        grant.orgId = qr.orgId;
        grant.clientId = qr.clientId;
        grant.startTime = System.currentTimeMillis();
        grant.endTime = grant.startTime + qr.days * DAY;
        grants.put(grant.authId, grant);
        return ok(GSON.toJsonTree(grant));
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
                new Date(System.currentTimeMillis() + doctor.certDays * DAY), subject, p10.getSubjectPublicKeyInfo())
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
            job.verified = job.userId.equals(doctor.userId) && verify(doctor, job.data, text(item, "signedData"));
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
