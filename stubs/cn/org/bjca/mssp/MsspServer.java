// Stand-in for the MSSP co-signing server (MSSPServer, paths m2/...), run on 127.0.0.1: apps and their policies, users with activation codes and SMS codes, devices, access tokens, key state, the server half of co-signing keys certified by a CA of its own, sign jobs and documents that it completes and checks, enterprise seals and offline certificates.
package cn.org.bjca.mssp;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.crypto.digests.SM3Digest;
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
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.ArrayList;
import java.util.Arrays;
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
 * under a PIN). {@code biz/adduser} also takes a known person's cardType, cardNumber and enterOrg (an enterprise
 * user's msspID starts with ENA_) for find-back; {@code biz/authcode} {msspID, userId} gives {authCode} for the
 * anonymous registration; {@code biz/addsignjob} {msspID, algoPolicy, dataType, signType, memo, signDataInfos
 * [{businessId, data (Base64)}]} gives {signJobID}; {@code biz/adddocu} {msspID, docuURL, location, data, algoPolicy}
 * gives {docuID}; {@code biz/signjob} {signJobID or docuID} reads a job back with its signatures and the certificate
 * they verify under; {@code biz/addseal} {msspID, name, image} gives an enterprise seal's {imageID}.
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

    private static final int PIN_TRIES = 5;

    /** A user of an app, with the server half of each of its keys. */
    static class User {
        String msspID, appId, userName, mobile, activeCode, smsCode, cardType, cardNumber, enterOrg, userId, authCode;
        boolean active, locked;
        int wrongPins;
        /** Device id to the device info it activated with. */
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
        final JsonArray seals = new JsonArray();
        final Map<String, String> sealImages = new LinkedHashMap<>();
        /** Column (_RSA_SIGN, _SM2_SIGN, ...) to the server's key share and the certificate. */
        final Map<String, BigInteger> shares = new LinkedHashMap<>();
        final Map<String, String> certs = new LinkedHashMap<>();
        /** What the phone handed in: signImage (the personal seal), the ID card and the face of a self-registration. */
        final JsonObject kept = new JsonObject();
    }

    /** A sign job (or a document, with its url, seal locations and seal image): data items signed with one key. */
    static class Job {
        String id, msspID, algo, signType, dataType, memo, docuURL, location, signImage, cert;
        boolean signed;
        /** Items: signDataJobID, businessId, data, signature; and the server's SM2 nonce k2. */
        final List<JsonObject> items = new ArrayList<>();
        final Map<String, BigInteger> nonces = new LinkedHashMap<>();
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
    private final Map<String, Job> jobs = new LinkedHashMap<>();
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
                user.enterOrg = text(req, "enterOrg");
                user.msspID = (user.enterOrg.isEmpty() ? "MSSP" : "ENA_") + code(10);
                user.cardType = text(req, "cardType");
                user.cardNumber = text(req, "cardNumber");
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
                user.devices.put(device(req), deviceInfo(req));
                return login(user);
            }
            case "m2/reqcert":
                return reqcert(users.get(tokens.get(text(req, "accessToken"))), req);
            case "m2/userlogin":
                if (user == null || !user.appId.equals(text(req, "appId"))) return error("0x80001008", "用户不存在或已注销");
                if (!user.active) return error("0x8000100E", "用户未激活");
                if (user.locked) return error("0x80001009", "用户被冻结");
                if (!user.devices.containsKey(device(req))) return error("0x8000100C", "用户设备未绑定");
                return login(user);
            case "biz/authcode": {
                if (user == null) return error("0x80001008", "用户不存在或已注销");
                user.userId = text(req, "userId");
                user.authCode = code(8);
                JsonObject o = ok();
                o.addProperty("authCode", user.authCode);
                return o;
            }
            case "biz/addseal": {
                if (user == null || user.enterOrg.isEmpty()) return error("0x80001008", "企业用户不存在");
                JsonObject seal = new JsonObject(), o = ok();
                seal.addProperty("imageID", "IMG" + code(8));
                seal.addProperty("name", text(req, "name"));
                user.seals.add(seal);
                user.sealImages.put(text(seal, "imageID"), text(req, "image"));
                o.add("imageID", seal.get("imageID"));
                return o;
            }
            case "biz/addsignjob":
            case "biz/adddocu": {
                if (user == null) return error("0x80001008", "用户不存在或已注销");
                boolean docu = path.equals("biz/adddocu");
                JsonArray items = req.getAsJsonArray("signDataInfos");
                if (docu) {
                    items = new JsonArray();
                    items.add(req);
                }
                Job job = addJob(user, req, items, docu ? "DOCU_" : "SDG_");
                job.docuURL = text(req, "docuURL");
                job.location = text(req, "location");
                JsonObject o = ok();
                o.addProperty(docu ? "docuID" : "signJobID", job.id);
                return o;
            }
            case "biz/signjob": {
                Job job = jobs.get(text(req, "signJobID") + text(req, "docuID"));
                if (job == null) return error("0x8000300A", "签名任务不存在");
                JsonObject o = ok();
                o.addProperty("signJobID", job.id);
                o.addProperty("msspID", job.msspID);
                o.addProperty("algoPolicy", job.algo);
                o.addProperty("signCert", job.cert);
                o.add("signDataInfos", GSON.toJsonTree(job.items));
                return o;
            }
            case "m2/regwithauthcode":
            case "m2/regwithuseraccount": {
                for (User u : users.values()) {
                    boolean known = path.endsWith("authcode") ? text(req, "authCode").equals(u.authCode) && text(req, "userId").equals(u.userId)
                            : text(req, "userName").equals(u.userName) && text(req, "cardType").equals(u.cardType)
                            && text(req, "cardNumber").equals(u.cardNumber) && text(req, "enterOrg").equals(u.enterOrg);
                    if (known && u.appId.equals(text(req, "appId"))) return sendSms(u);
                }
                return path.endsWith("authcode") ? error("0x8000100D", "授权码错误") : error("0x80001008", "用户不存在或已注销");
            }
            default:
                JsonObject plugin = pluginPaths(path, req, user);
                return plugin != null ? plugin : withToken(path, users.get(tokens.get(text(req, "accessToken"))), req);
        }
    }

    /** The paths of a logged-in user (by its access token). */
    private JsonObject withToken(String path, User user, JsonObject req) throws Exception {
        if (user == null) return error("0x80004004", "访问令牌无效");
        Job job = jobs.get(text(req, "signDataGroupId") + text(req, "docuID"));
        boolean known = job != null && job.msspID.equals(user.msspID);
        switch (path) {
            case "m2/signinit":
            case "m2/signdocuinit":
                if (!known) return error("0x8000300A", "签名任务不存在");
                if (!text(req, "signImage").isEmpty()) job.signImage = text(req, "signImage");
                return init(job, path.equals("m2/signdocuinit"));
            case "m2/signdatafinish":
            case "m2/signdocufinish":
                return known ? finish(user, job, req.getAsJsonArray("signDataInfos")) : error("0x8000300A", "签名任务不存在");
            case "m2/addsigndatajob":
                return init(addJob(user, req, req.getAsJsonArray("signDataInfos"), "SDG_"), false);
            case "m2/reqchallengesign": {
                if (user.certs.isEmpty()) return error("0x14300001", "用户无证书");
                String column = user.certs.keySet().iterator().next();
                req.addProperty("algoPolicy", column.contains("SM2") ? "SM3withSM2" : "SHA256withRSA");
                req.addProperty("signType", column.substring(5));
                JsonObject challenge = new JsonObject();
                challenge.addProperty("data", Base64.getEncoder().encodeToString(BigIntegers.asUnsignedByteArray(32, new BigInteger(256, random))));
                JsonArray items = new JsonArray();
                items.add(challenge);
                return init(addJob(user, req, items, "CH_"), false);
            }
            case "m2/getsignlocation": {
                if (!known) return error("0x8000300A", "文档不存在");
                JsonObject o = ok();
                o.addProperty("docuStatus", job.signed ? "1" : "0");
                o.addProperty("docuURL", job.docuURL);
                o.addProperty("location", job.location);
                o.addProperty("signImage", job.signImage);
                return o;
            }
            case "m2/getdevicelist": {
                JsonObject o = ok();
                o.add("deviceList", GSON.toJsonTree(user.devices.values()));
                return o;
            }
            case "m2/removeuserdevice":
                return user.devices.remove(text(req, "deviceID")) != null ? ok() : error("0x8000100C", "用户设备未绑定");
            case "m2/getenterpriseseal": {
                if (user.enterOrg.isEmpty()) return error("0x80001008", "企业用户不存在");
                JsonObject o = ok();
                o.addProperty("name", user.enterOrg);
                o.add("enterpriseSeal", user.seals);
                return o;
            }
            case "m2/getenterprisesealimage": {
                if (!user.sealImages.containsKey(text(req, "imageID"))) return error("0x80000000", "印章不存在");
                JsonObject o = ok();
                o.addProperty("image", user.sealImages.get(text(req, "imageID")));
                return o;
            }
            case "m2/reqlocalcert": {
                if (!known || !job.signed) return error("0x80001003", "未通过PIN码验证");
                X500Name subject = new X500Name("CN=" + user.userName + ",OU=" + user.msspID + ",O=OFFLINE,C=CN");
                JsonObject o = ok();
                o.addProperty("rsaCert", Base64.getEncoder().encodeToString(issue(rsaCaCert.getSubject(), SubjectPublicKeyInfo.getInstance(
                        Base64.getDecoder().decode(text(req, "rsaPublicKey"))), subject, rsaCa.getPrivate(), "SHA256withRSA").getEncoded()));
                o.addProperty("sm2Cert", Base64.getEncoder().encodeToString(issue(sm2CaCert.getSubject(), SubjectPublicKeyInfo.getInstance(
                        Base64.getDecoder().decode(text(req, "sm2PublicKey"))), subject, sm2Ca.getPrivate(), "SM3withSM2").getEncoded()));
                return o;
            }
            case "m2/getuserkeystate": {
                JsonObject o = ok();
                o.addProperty("state", user.locked ? "PIN_LOCKED" : "NORMAL");
                o.addProperty("lockTime", user.locked ? "3600" : "0");
                return o;
            }
            default:
                return error("0x80000000", "不支持的请求: " + path);
        }
    }

    /**
     * The paths of the plug-in flows: the personal seal ({@code m/updatepersonalseal}), self-registration with an ID
     * card ({@code m2/uploadidcardimage}, then {@code m2/selfreg} with the phone number, which sends the SMS code), the
     * anti-fraud service's certificate ({@code /ids/v1/anti/getAppCert}) and the face enveloped for it
     * ({@code m2/uploadliveimageEncrypt}); {@code biz/user} {msspID} reads a user back with what it keeps. Null for
     * another path.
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
                user.cardNumber = text(req, "cardNumber");
                for (String field : new String[]{"cardPeriod", "idCardImage"}) user.kept.add(field, card.get(field));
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
                return null;
        }
    }

    private Job addJob(User user, JsonObject req, JsonArray items, String prefix) {
        Job job = new Job();
        job.id = prefix + code(10);
        job.msspID = user.msspID;
        job.algo = text(req, "algoPolicy");
        job.signType = text(req, "signType").isEmpty() ? "SIGN" : text(req, "signType");
        job.dataType = text(req, "dataType").isEmpty() ? "CLEAR_DATA" : text(req, "dataType");
        job.memo = text(req, "memo");
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("signDataJobID", job.id + "_" + i);
            item.addProperty("businessId", text(items.get(i).getAsJsonObject(), "businessId"));
            item.addProperty("data", text(items.get(i).getAsJsonObject(), "data"));
            job.items.add(item);
        }
        jobs.put(job.id, job);
        return job;
    }

    /** The phone's part of a job: the items' data, and for SM2 the server's point Q2 = k2·G of each in signParame. */
    private JsonObject init(Job job, boolean docu) {
        JsonObject o = ok();
        o.addProperty("signDataGroupId", job.id);
        o.addProperty(docu ? "signAlgo" : "algoPolicy", job.algo);
        o.addProperty("signType", job.signType);
        o.addProperty("dataType", job.dataType);
        o.addProperty("memo", job.memo);
        JsonArray list = new JsonArray();
        for (JsonObject item : job.items) {
            JsonObject info = new JsonObject();
            info.add("signDataJobID", item.get("signDataJobID"));
            info.add("data", item.get("data"));
            if (job.algo.contains("SM2")) {
                BigInteger k2 = BigIntegers.createRandomInRange(BigInteger.ONE, SM2.getN().subtract(BigInteger.ONE), random);
                job.nonces.put(text(item, "signDataJobID"), k2);
                info.addProperty("signParame", Base64.getEncoder().encodeToString(SM2.getG().multiply(k2).getEncoded(false)));
            }
            list.add(info);
        }
        o.add("signDataInfos", list);
        return o;
    }

    /**
     * Completes the phone's part of each item with the server's key share and checks the signature under the user's
     * certificate. One that doesn't verify (a wrong PIN) counts a try; the last try locks the key.
     */
    private JsonObject finish(User user, Job job, JsonArray parts) throws Exception {
        String column = "_" + (job.algo.contains("SM2") ? "SM2" : "RSA") + "_" + job.signType.toUpperCase();
        if (!user.certs.containsKey(column)) return error("0x14300001", "用户无证书");
        X509CertificateHolder cert = new X509CertificateHolder(Base64.getDecoder().decode(user.certs.get(column)));
        JsonArray list = new JsonArray();
        for (JsonElement element : parts) {
            JsonObject part = element.getAsJsonObject(), item = null;
            for (JsonObject candidate : job.items) {
                if (text(candidate, "signDataJobID").equals(text(part, "signDataJobID"))) item = candidate;
            }
            if (item == null) return error("0x8000300A", "签名任务不存在");
            byte[] signature = complete(job, item, user.shares.get(column), cert, Base64.getDecoder().decode(text(part, "signature")));
            if (signature == null) {
                user.locked = ++user.wrongPins >= PIN_TRIES;
                return error("0x80001003", "PIN码错误，还可以尝试" + (PIN_TRIES - user.wrongPins) + "次");
            }
            item.addProperty("signature", Base64.getEncoder().encodeToString(signature));
            JsonObject done = item.deepCopy();
            done.remove("data");
            done.addProperty("errCode", "0");
            list.add(done);
        }
        user.wrongPins = 0;
        job.signed = true;
        job.cert = user.certs.get(column);
        JsonObject o = ok();
        o.add("signDataInfos", list);
        return o;
    }

    /**
     * RSA: the phone sends m^d1 mod n for the PKCS#1 encoding m of the digest; s = m^d1 · m^d2 mod n. SM2: the phone
     * sends r‖c2‖c3; s = d2·k2·c2 + d2·c3 - r (mod n), given as DER (r, s). Null when the signature doesn't verify.
     */
    private byte[] complete(Job job, JsonObject item, BigInteger d2, X509CertificateHolder cert, byte[] part) throws Exception {
        byte[] data = Base64.getDecoder().decode(text(item, "data")), key = cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
        boolean hashed = job.dataType.toUpperCase().contains("HASH");
        if (job.algo.contains("RSA")) {
            RSAPublicKey publicKey = RSAPublicKey.getInstance(key);
            BigInteger n = publicKey.getModulus();
            boolean sha1 = job.algo.toUpperCase().contains("SHA1");
            byte[] hash = hashed ? data : MessageDigest.getInstance(sha1 ? "SHA-1" : "SHA-256").digest(data);
            byte[] info = new DigestInfo(new AlgorithmIdentifier(sha1 ? OIWObjectIdentifiers.idSHA1 : NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE), hash).getEncoded();
            int k = (n.bitLength() + 7) / 8;
            byte[] em = new byte[k];
            em[1] = 1;
            Arrays.fill(em, 2, k - info.length - 1, (byte) 0xff);
            System.arraycopy(info, 0, em, k - info.length, info.length);
            BigInteger m = new BigInteger(1, em), s = new BigInteger(1, part).multiply(m.modPow(d2, n)).mod(n);
            return s.modPow(publicKey.getPublicExponent(), n).equals(m) ? BigIntegers.asUnsignedByteArray(k, s) : null;
        }
        BigInteger n = SM2.getN(), k2 = job.nonces.remove(text(item, "signDataJobID"));
        if (k2 == null || part.length != 96) return null;
        ECPoint p = SM2.getCurve().decodePoint(key).normalize();
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(part, 0, 32)), c2 = new BigInteger(1, Arrays.copyOfRange(part, 32, 64));
        BigInteger s = d2.multiply(k2).multiply(c2).add(d2.multiply(new BigInteger(1, Arrays.copyOfRange(part, 64, 96)))).subtract(r).mod(n);
        byte[] e = hashed ? data : sm3(sm3(new byte[]{0, (byte) 128}, "1234567812345678".getBytes(StandardCharsets.UTF_8),
                SM2.getCurve().getA().getEncoded(), SM2.getCurve().getB().getEncoded(), SM2.getG().getAffineXCoord().getEncoded(),
                SM2.getG().getAffineYCoord().getEncoded(), p.getAffineXCoord().getEncoded(), p.getAffineYCoord().getEncoded()), data);
        BigInteger t = r.add(s).mod(n);
        ECPoint x = SM2.getG().multiply(s).add(p.multiply(t)).normalize();
        if (t.signum() == 0 || !new BigInteger(1, e).add(x.getAffineXCoord().toBigInteger()).mod(n).equals(r)) return null;
        return new DERSequence(new ASN1Encodable[]{new ASN1Integer(r), new ASN1Integer(s)}).getEncoded();
    }

    private static byte[] sm3(byte[]... parts) {
        SM3Digest digest = new SM3Digest();
        for (byte[] part : parts) digest.update(part, 0, part.length);
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }

    private static JsonObject deviceInfo(JsonObject req) {
        String info = text(req, "deviceInfo");
        return info.isEmpty() ? new JsonObject() : JsonParser.parseString(info).getAsJsonObject();
    }

    private static String device(JsonObject req) {
        return text(deviceInfo(req), "deviceID");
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

    /** The user found for a registration gets an SMS code on the phone. */
    private JsonObject sendSms(User user) {
        user.smsCode = code(6);
        // No SMS is sent here: the code is only kept in inbox under the phone number, where
        // biz/sms reads it back, unlike the real service, which delivers it to the phone by SMS.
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
