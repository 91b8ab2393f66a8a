// Stand-in for the MSSP co-signing server (MSSPServer, paths m2/...), run on 127.0.0.1: apps and their policies, users with activation codes and SMS codes, devices, access tokens, key state, and the server half of co-signing keys certified by a CA of its own.
package cn.org.bjca.mssp;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.BigIntegers;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON over HTTP at {@code <url()>/MSSPServer/<path>}; every answer carries errCode ("0" is success) and errMsg.
 * A business system's own paths: {@code biz/adduser} {appId, userName, mobile} gives {msspID, activeCode, qrCode (the registration QR code's text)};
 * {@code biz/sms} {mobile} gives the last SMS code sent to that phone; {@code biz/lockuser} {msspID} locks the
 * user's key; {@code biz/apppolicy} {appId, appPolicy} sets an app's policy (by default RSA and SM2 signing keys
 * under a PIN).
 */
public class MsspServer {

    public static final String ROOT = "/MSSPServer/";
    private static final Provider BC = new BouncyCastleProvider();
    private static final X9ECParameters SM2 = GMNamedCurves.getByOID(GMObjectIdentifiers.sm2p256v1);
    private static final Gson GSON = new Gson();
    /** The SM2 CA of the anti-fraud service (its key, d in Base64, and its name), whose certificate ships as the app's asset. */
    private static final String SERVICE_CA_KEY = "2GpYDxUKsfHm+9U1X5HpEj6mu2h+QrpLG+CwNqauGQU=", SERVICE_CA = "CN=Signet Stand-in SM2 CA,C=CN";
    private static final String DEFAULT_POLICY = "{\"certPolicys\":["
            + "{\"certGenType\":\"COORDINATION\",\"algoPolicy\":\"RSA\",\"signType\":\"SIGN\",\"usePINPolicy\":\"USE_PIN\"},"
            + "{\"certGenType\":\"COORDINATION\",\"algoPolicy\":\"SM2\",\"signType\":\"SIGN\",\"usePINPolicy\":\"USE_PIN\"}],"
            + "\"liveCheckAction\":\"\",\"mobileLiveCheck\":false}";

    /** A user of an app, with the server half of each of its keys. */
    static class User {
        String msspID, appId, userName, mobile, activeCode, smsCode;
        boolean active, locked;
        final List<String> devices = new ArrayList<>();
        /** Column (_RSA_SIGN, _SM2_SIGN, ...) to the server's key share and the certificate. */
        final Map<String, BigInteger> shares = new LinkedHashMap<>();
        final Map<String, String> certs = new LinkedHashMap<>();
        /** What the phone handed in: signImage (the personal seal), the ID card and the face of a self-registration. */
        final JsonObject kept = new JsonObject();
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair rsaCa, sm2Ca;
    private final X509CertificateHolder rsaCaCert, sm2CaCert;
    private final Map<String, JsonObject> policies = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, String> inbox = new LinkedHashMap<>();
    /** ID cards uploaded for self-registration, by app id and card number. */
    private final Map<String, JsonObject> cards = new LinkedHashMap<>();
    /** The anti-fraud service's key, certified by the SM2 CA that the app trusts (assets "BJCA SM2 CA.p7b"). */
    private final KeyPair serviceKey;
    private final String serviceCert;
    private long serial = 1;

    public MsspServer() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", BC);
        rsa.initialize(2048);
        rsaCa = rsa.generateKeyPair();
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", BC);
        ec.initialize(new ECNamedCurveGenParameterSpec("sm2p256v1"));
        sm2Ca = ec.generateKeyPair();
        X500Name rsaName = new X500Name("CN=MSSP Stand-in RSA CA,C=CN"), sm2Name = new X500Name("CN=MSSP Stand-in SM2 CA,C=CN");
        rsaCaCert = issue(rsaName, SubjectPublicKeyInfo.getInstance(rsaCa.getPublic().getEncoded()), rsaName, rsaCa.getPrivate(), "SHA256withRSA");
        sm2CaCert = issue(sm2Name, SubjectPublicKeyInfo.getInstance(sm2Ca.getPublic().getEncoded()), sm2Name, sm2Ca.getPrivate(), "SM3withSM2");
        serviceKey = rsa.generateKeyPair();
        serviceCert = Base64.getEncoder().encodeToString(issue(new X500Name(SERVICE_CA), SubjectPublicKeyInfo.getInstance(serviceKey.getPublic().getEncoded()),
                new X500Name("CN=Signet Stand-in Anti-fraud Service,C=CN"), KeyFactory.getInstance("EC", BC).generatePrivate(new ECPrivateKeySpec(
                        new BigInteger(1, Base64.getDecoder().decode(SERVICE_CA_KEY)), ECNamedCurveTable.getParameterSpec("sm2p256v1"))), "SM3withSM2").getEncoded());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(ROOT, this::handle);
        server.createContext("/ids/", this::handle);
        server.start();
    }

    /** The base URL, http://127.0.0.1:port (the app's service URL; paths are under /MSSPServer/). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The CA certificate that issues the RSA or the SM2 certificates. */
    public X509CertificateHolder caCert(boolean sm2) {
        return sm2 ? sm2CaCert : rsaCaCert;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try {
            JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (this) {
                String path = exchange.getRequestURI().getPath();
                answer = answer(path.startsWith(ROOT) ? path.substring(ROOT.length()) : path, request);
            }
        } catch (Exception e) {
            answer = error("0x80000000", "请求异常: " + e);
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static JsonObject error(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errCode", code);
        o.addProperty("errMsg", msg);
        return o;
    }

    private static JsonObject ok() {
        return error("0", "成功");
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private String code(int digits) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < digits; i++) text.append(random.nextInt(10));
        return text.toString();
    }

    private JsonObject policy(String appId) {
        return policies.computeIfAbsent(appId, id -> JsonParser.parseString(DEFAULT_POLICY).getAsJsonObject());
    }

    private JsonObject answer(String path, JsonObject req) throws Exception {
        User user = users.get(text(req, "msspID"));
        switch (path) {
            case "biz/apppolicy":
                policies.put(text(req, "appId"), req.getAsJsonObject("appPolicy"));
                return ok();
            case "biz/adduser": {
                user = new User();
                user.msspID = "MSSP" + code(10);
                user.appId = text(req, "appId");
                user.userName = text(req, "userName");
                user.mobile = text(req, "mobile");
                user.activeCode = code(8);
                users.put(user.msspID, user);
                policy(user.appId);
                JsonObject o = ok();
                o.addProperty("msspID", user.msspID);
                o.addProperty("activeCode", user.activeCode);
                o.addProperty("qrCode", "{\"version\":\"2.0\",\"operType\":\"ActiveUser\",\"data\":\"" + user.activeCode + "\"}");
                return o;
            }
            case "biz/sms": {
                if (!inbox.containsKey(text(req, "mobile"))) return error("0x80001008", "该手机号未收到短信");
                JsonObject o = ok();
                o.addProperty("smsCode", inbox.get(text(req, "mobile")));
                return o;
            }
            case "biz/lockuser":
                if (user == null) return error("0x80001008", "用户不存在或已注销");
                user.locked = true;
                return ok();
            case "m2/getapppolicy": {
                JsonObject o = ok();
                o.add("appPolicy", policy(text(req, "appId")));
                return o;
            }
            case "m2/getappconfig": {
                JsonObject o = ok(), config = new JsonObject(), type = new JsonObject();
                type.addProperty("type", "SF");
                type.addProperty("name", "身份证");
                JsonArray types = new JsonArray();
                types.add(type);
                config.add("idcardType", types);
                config.addProperty("ocrRetryTime", 3);
                o.add("ocrConfig", config);
                return o;
            }
            case "m2/precheck":
                return precheck(req);
            case "m2/useractive": {
                if (user == null || !user.appId.equals(text(req, "appId"))) return error("0x80001008", "用户不存在或已注销");
                if (user.smsCode == null || !user.smsCode.equals(text(req, "authCode"))) return error("0x80001012", "短信验证码错误");
                user.smsCode = null;
                user.active = true;
                user.activeCode = null;
                String device = device(req);
                if (!user.devices.contains(device)) user.devices.add(device);
                return login(user);
            }
            case "m2/reqcert":
                return reqcert(users.get(tokens.get(text(req, "accessToken"))), req);
            case "m2/userlogin":
                if (user == null || !user.appId.equals(text(req, "appId"))) return error("0x80001008", "用户不存在或已注销");
                if (!user.active) return error("0x8000100E", "用户未激活");
                if (user.locked) return error("0x80001009", "用户被冻结");
                if (!user.devices.contains(device(req))) return error("0x8000100C", "用户设备未绑定");
                return login(user);
            case "m2/getuserkeystate": {
                user = users.get(tokens.get(text(req, "accessToken")));
                if (user == null) return error("0x80004004", "访问令牌无效");
                JsonObject o = ok();
                o.addProperty("state", user.locked ? "PIN_LOCKED" : "NORMAL");
                o.addProperty("lockTime", user.locked ? "3600" : "0");
                return o;
            }
            default:
                return pluginPaths(path, req, user);
        }
    }

    /**
     * The paths of the plug-in flows: the personal seal ({@code m/updatepersonalseal}), self-registration with an ID
     * card ({@code m2/uploadidcardimage}, then {@code m2/selfreg} with the phone number, which sends the SMS code), the
     * anti-fraud service's certificate ({@code /ids/v1/anti/getAppCert}) and the face enveloped for it
     * ({@code m2/uploadliveimageEncrypt}); {@code biz/user} {msspID} reads a user back with what it keeps.
     */
    private JsonObject pluginPaths(String path, JsonObject req, User user) throws Exception {
        switch (path) {
            case "m/updatepersonalseal":
                user = users.get(tokens.get(text(req, "accessToken")));
                if (user == null) return error("0x80004004", "访问令牌无效");
                user.kept.addProperty("signImage", text(req, "signImage"));
                return ok();
            case "m2/uploadidcardimage":
                if (text(req, "cardNumber").isEmpty() || text(req, "idCardImage").isEmpty()) return error("0x80000000", "身份证信息不全");
                cards.put(text(req, "appId") + "/" + text(req, "cardNumber"), req);
                return ok();
            case "m2/selfreg": {
                JsonObject card = cards.remove(text(req, "appId") + "/" + text(req, "cardNumber"));
                if (card == null || !text(card, "userName").equals(text(req, "userName"))) return error("0x80001008", "身份证未上传");
                user = new User();
                user.msspID = "MSSP" + code(10);
                user.appId = text(req, "appId");
                user.userName = text(req, "userName");
                user.mobile = text(req, "data");
                for (String field : new String[]{"cardNumber", "cardPeriod", "idCardImage"}) user.kept.add(field, card.get(field));
                users.put(user.msspID, user);
                return sendSms(user);
            }
            case "/ids/v1/anti/getAppCert": {
                JsonObject o = new JsonObject(), data = new JsonObject();
                data.addProperty("cert", serviceCert);
                o.addProperty("status", 200);
                o.add("data", data);
                return o;
            }
            case "m2/uploadliveimageEncrypt": {
                if (user == null || !user.appId.equals(text(req, "appId"))) return error("0x80001008", "用户不存在或已注销");
                RecipientInformation recipient = new CMSEnvelopedData(Base64.getDecoder().decode(text(req, "liveImage"))).getRecipientInfos().getRecipients().iterator().next();
                user.kept.addProperty("face", new String(recipient.getContent(new JceKeyTransEnvelopedRecipient(serviceKey.getPrivate()).setProvider(BC)), StandardCharsets.UTF_8));
                return ok();
            }
            case "biz/user": {
                if (user == null) return error("0x80001008", "用户不存在或已注销");
                JsonObject o = user.kept.deepCopy();
                o.addProperty("userName", user.userName);
                o.addProperty("mobile", user.mobile);
                return o;
            }
            default:
                return error("0x80000000", "不支持的请求: " + path);
        }
    }

    private static String device(JsonObject req) {
        String info = text(req, "deviceInfo");
        return info.isEmpty() ? "" : text(JsonParser.parseString(info).getAsJsonObject(), "deviceID");
    }

    /** Activation code registration: the user of the code gets an SMS code on the phone. */
    private JsonObject precheck(JsonObject req) {
        if (!"ActiveUser".equals(text(req, "operType"))) return error("0x80000000", "不支持的注册方式");
        User user = null;
        for (User u : users.values()) {
            if (u.activeCode != null && u.activeCode.equals(text(req, "data")) && u.appId.equals(text(req, "appId"))) user = u;
        }
        if (user == null) return error("0x8000100D", "激活码错误或已使用");
        return sendSms(user);
    }

    /** The user gets an SMS code on the phone; the answer names the user. */
    private JsonObject sendSms(User user) {
        user.smsCode = code(6);
        inbox.put(user.mobile, user.smsCode);
        JsonObject o = ok();
        o.addProperty("msspID", user.msspID);
        o.addProperty("userState", user.devices.isEmpty() ? "NEW_USER" : "ADD_DEVICE");
        o.addProperty("userName", user.userName);
        o.addProperty("mobile", user.mobile);
        return o;
    }

    private JsonObject login(User user) {
        String token = Base64.getEncoder().encodeToString(BigIntegers.asUnsignedByteArray(16, new BigInteger(128, random)));
        tokens.values().remove(user.msspID);
        tokens.put(token, user.msspID);
        JsonObject o = ok();
        o.addProperty("accessToken", token);
        o.addProperty("signImage", text(user.kept, "signImage"));
        return o;
    }

    /**
     * A co-signing key and its certificate. SM2: the client sends P1 = d1^-1·G; the server keeps d2 and
     * certifies P = (d1·d2)^-1·G - G. RSA: the server makes the key, splits d = d1 + d2 (mod φ(n)), keeps d2 and
     * gives d1 to the client.
     */
    private JsonObject reqcert(User user, JsonObject req) throws Exception {
        if (user == null) return error("0x80004004", "访问令牌无效");
        String algo = text(req, "algoPolicy").toUpperCase(), signType = text(req, "signType").toUpperCase();
        boolean sm2 = algo.contains("SM2");
        X500Name subject = new X500Name("CN=" + user.userName + ",OU=" + user.msspID + ",O=" + signType + ",C=CN");
        JsonObject o = ok();
        BigInteger share;
        SubjectPublicKeyInfo publicKey;
        if (sm2) {
            ECPoint p1 = SM2.getCurve().decodePoint(Base64.getDecoder().decode(text(req, "publicPart")));
            share = BigIntegers.createRandomInRange(BigInteger.ONE, SM2.getN().subtract(BigInteger.ONE), random);
            ECPoint p = p1.multiply(share.modInverse(SM2.getN())).subtract(SM2.getG()).normalize();
            publicKey = new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1), p.getEncoded(false));
        } else {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", BC);
            generator.initialize(2048);
            KeyPair keys = generator.generateKeyPair();
            RSAPrivateCrtKey key = (RSAPrivateCrtKey) keys.getPrivate();
            BigInteger phi = key.getPrimeP().subtract(BigInteger.ONE).multiply(key.getPrimeQ().subtract(BigInteger.ONE));
            BigInteger d1 = BigIntegers.createRandomInRange(BigInteger.ONE, phi.subtract(BigInteger.ONE), random);
            share = key.getPrivateExponent().subtract(d1).mod(phi);
            publicKey = SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded());
            o.addProperty("random", Base64.getEncoder().encodeToString(BigIntegers.asUnsignedByteArray(d1)));
        }
        X509CertificateHolder cert = sm2 ? issue(sm2CaCert.getSubject(), publicKey, subject, sm2Ca.getPrivate(), "SM3withSM2")
                : issue(rsaCaCert.getSubject(), publicKey, subject, rsaCa.getPrivate(), "SHA256withRSA");
        String column = "_" + (sm2 ? "SM2" : "RSA") + "_" + signType;
        user.shares.put(column, share);
        user.certs.put(column, Base64.getEncoder().encodeToString(cert.getEncoded()));
        o.addProperty("cert", user.certs.get(column));
        return o;
    }

    private X509CertificateHolder issue(X500Name issuer, SubjectPublicKeyInfo publicKey, X500Name subject, PrivateKey caKey, String sigAlg) throws Exception {
        long now = System.currentTimeMillis();
        return new X509v3CertificateBuilder(issuer, BigInteger.valueOf(serial++), new Date(now - 60000L), new Date(now + 365L * 86400000L),
                subject, publicKey).build(new JcaContentSignerBuilder(sigAlg).setProvider(BC).build(caKey));
    }
}
