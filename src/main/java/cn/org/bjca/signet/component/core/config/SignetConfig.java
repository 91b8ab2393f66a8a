/*
 * Process-wide static configuration: permission names and prompts keyed by result code, sets of
 * integer codes, server-to-client error code replacements, and the coreFuncUsed flag. The two
 * static blocks fill these public, mutable collections when the class loads. loadConfig reads a
 * JSON asset into AppConfig, may install a trust certificate, and seeds a random value and a
 * default privacy mode when they are absent.
 */
package cn.org.bjca.signet.component.core.config;

import android.Manifest;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import cn.org.bjca.signet.component.core.bean.params.CoreApiConfigBean;
import cn.org.bjca.signet.component.core.callback2.Constants;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.RandomUtil;
import cn.org.bjca.signet.component.core.utils.RequestSender;
import cn.org.bjca.signet.component.core.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementing the Constants interfaces lets constants such as RESULT_CAMERA_PERMISSION be used
 * here without qualification.
 */
public class SignetConfig implements Constants.ReturnCode, Constants.ResultCode, Constants.ResponseCode{

    /**
     * This is on by default, so loadConfig logs the whole config JSON at error level unless it is
     * turned off first.
     */
    public static boolean logEnabled = true;
    /**
     * Keyed by the same RESULT_*_PERMISSION codes as permissionMessages. Each value is the Android
     * permission string for that code.
     */
    public static HashMap<Integer, String> permissionNames = new HashMap<>();
    public static HashMap<Integer, String> permissionMessages = new HashMap<>();
    public static HashMap<Integer, String> errorMessages = new HashMap<>();
    public static Set<Integer> skipInitCodes = new HashSet<>();
    public static Set<Integer> cacheErrorCodes = new HashSet<>();
    public static Set<Integer> warnCodes = new HashSet<>();
    public static Set<Integer> silentCodes = new HashSet<>();
    public static Set<Integer> sessionCodes = new HashSet<>();
    public static Set<Integer> resetCodes = new HashSet<>();
    public static HashMap<String, String> replacementCodes = new HashMap<>();

    /**
     * This is public and not final, so changing it before loadConfig makes loadConfig read a
     * different asset.
     */
    public static String configFileName = "signet_config.json";

    static {

        //普通权限
        permissionMessages.put(RESULT_CAMERA_PERMISSION, "为正确使用功能，请开启相机权限");
        permissionMessages.put(RESULT_FINGERPRINT_PERMISSION, "为正确使用功能，请开启指纹权限");
        permissionMessages.put(RESULT_PHONE_STATE_PERMISSION, "为正确使用功能，请开启设备信息或电话权限");
        permissionMessages.put(RESULT_STORAGE_PERMISSION, "为正确使用功能，请开启存储权限");

        permissionNames.put(RESULT_PHONE_STATE_PERMISSION, Manifest.permission.READ_PHONE_STATE);
        permissionNames.put(RESULT_CAMERA_PERMISSION, Manifest.permission.CAMERA);
        permissionNames.put(RESULT_FINGERPRINT_PERMISSION, Manifest.permission.USE_FINGERPRINT);
        permissionNames.put(RESULT_STORAGE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The code sets overlap; for example, 1051 is in skipInitCodes, silentCodes and warnCodes,
        // and 1081 is in four sets. Being in one set says nothing about the others.
        skipInitCodes.add(1015);
        skipInitCodes.add(1051);
        skipInitCodes.add(1064);
        skipInitCodes.add(1016);

        silentCodes.add(1031);
        silentCodes.add(1032);
        silentCodes.add(1036);
        silentCodes.add(1002);
        silentCodes.add(1001);
        silentCodes.add(1009);
        silentCodes.add(1008);
        silentCodes.add(1051);
        silentCodes.add(1052);
        silentCodes.add(1050);
        silentCodes.add(1042);
        silentCodes.add(1079);
        silentCodes.add(1078);
        silentCodes.add(1063);
        silentCodes.add(1065);
        silentCodes.add(1060);
        silentCodes.add(1061);
        silentCodes.add(1062);
        silentCodes.add(1080);
        silentCodes.add(2201);
        silentCodes.add(2202);
        silentCodes.add(1081);

        cacheErrorCodes.add(1003);
        cacheErrorCodes.add(1009);
        cacheErrorCodes.add(1008);
        cacheErrorCodes.add(1016);
        cacheErrorCodes.add(1012);
        cacheErrorCodes.add(1015);
        cacheErrorCodes.add(1013);
        cacheErrorCodes.add(1064);
        cacheErrorCodes.add(1081);

        warnCodes.add(1050);
        warnCodes.add(1051);

        sessionCodes.add(1003);
        sessionCodes.add(1005);
        sessionCodes.add(1012);
        sessionCodes.add(1007);
        sessionCodes.add(1011);
        sessionCodes.add(2201);
        sessionCodes.add(2202);
        sessionCodes.add(1081);

        resetCodes.add(1002);
        resetCodes.add(1001);
        resetCodes.add(1009);
        resetCodes.add(1008);
        resetCodes.add(1042);
        resetCodes.add(1078);
        resetCodes.add(1010);
        resetCodes.add(1013);
        resetCodes.add(1081);


    }

    public static void loadConfig(Context context) throws SignetException {
        String configJson;

        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(configFileName)));
            String line;
            // readLine drops line breaks, so the lines are joined with no separator. JSON still
            // parses unless a string value spans lines.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            // A missing or unreadable asset becomes a SignetException with a fixed message. The
            // IOException's own message is not passed on.
            throw new SignetException("assets目录下配置文件缺失");
        }
        configJson = stringBuilder.toString();

        if (logEnabled) Log.e("configJson", configJson);

        CoreApiConfigBean coreApiConfigBean = JsonSerializer.fromJson(configJson, CoreApiConfigBean.class);

        // Both values are stored trimmed.
        AppConfig.putString(context, "QR_CODE_SERV_URL", coreApiConfigBean.getQrCodeServUrl().trim());
        AppConfig.putString(context, "USE_SELF_SIGN_CERT", coreApiConfigBean.getUseSelfSignCert().trim());

        // The trust certificate is installed only for "true" in any letter case. The check uses
        // the untrimmed value, so " true" is stored as "true" but does not pass. Any failure is
        // rethrown as a SignetException carrying its message.
        if(!StringUtil.isEmpty(coreApiConfigBean.getUseSelfSignCert()) && coreApiConfigBean.getUseSelfSignCert().equalsIgnoreCase("true")){
            try {
                RequestSender.setTrustCert(CertFileUtil.readTrustCert(context));
            } catch (Exception e){
                throw new SignetException(e.getMessage());
            }
        }

        // The 32-character seed is made only when none is stored, so it stays the same across
        // later loads.
        if(StringUtil.isEmpty(AppConfig.getString(context, "SEED_RANDOM"))){
            AppConfig.putString(context, "SEED_RANDOM", RandomUtil.randomString(32));
        }

        // Defaults the privacy mode to 0 only under the APP_ID current at this call, so a value
        // already stored by setShowPrivacyMode survives reloads.
        if(StringUtil.isEmpty(AppConfig.getString(context, "SHOW_PRIVACY_MODE" + AppConfig.getString(context, "APP_ID")))){
            AppConfig.putString(context, "SHOW_PRIVACY_MODE" + AppConfig.getString(context, "APP_ID"), String.valueOf(0));
        }

    }

    static {

        // These two codes map to themselves, so they pass through unchanged. The other entries map
        // server codes to client codes, and two server codes share 0x8180000A.
        replacementCodes.put("0", "0");
        replacementCodes.put("0x14300001", "0x14300001");

        //服务端错误码转换
        replacementCodes.put("0x8000100D", "0x8120000A");
        replacementCodes.put("0x8000100C", "0x81200003");
        replacementCodes.put("0x8000100E", "0x81200006");
        replacementCodes.put("0x80001008", "0x8120000B");
        replacementCodes.put("0x8000300A", "0x81800009");
        replacementCodes.put("0x80004004", "0x8180000A");
        replacementCodes.put("0x8000402C", "0x8180000A");
        replacementCodes.put("0x80001009", "0x81200001");

        // Keyed by int codes, including -1 for the unknown case.
        errorMessages.put(2001, "网络异常");
        errorMessages.put(-1, "未知异常");
        errorMessages.put(2002, "assets目录下未设置可信证书");
    }

    /**
     * Set by both SignetCoreApi.useCoreFunc overloads while an operation runs; SessionCache.clearSession
     * resets it when the operation's result is taken.
     */
    public static boolean coreFuncUsed = false;


}
