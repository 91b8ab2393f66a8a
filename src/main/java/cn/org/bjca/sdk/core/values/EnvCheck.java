/*
 * Maps an environment type to two families of server base addresses, maps a main address back to a
 * type, and stores a user-chosen address in a private SharedPreferences file under one key.
 * DEF_URL is computed once, when the class initialises, from the PUBLIC type.
 */
package cn.org.bjca.sdk.core.values;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class EnvCheck {

    /**
     * saveUrlToFile and getUrlFromFile must share this file name and key to see the same value.
     */
    private static final String URL_FILE = "urlFile";

    private static final String URL_KEY = "url";

    // 环境变量 extras 的 key
    private static final String KEY_ENV_META_DATA = "cn.org.bjca.ywq.env";

    /**
     * 默认环境类型
     */
    private static final EnvType DEF_ENV_TYPE = EnvType.PUBLIC;

    /**
     * 默认环境的URL
     */
    public static final String DEF_URL = getUrlByEnvType(DEF_ENV_TYPE);

    /**
     * 是否与指定环境的地址相同
     */
    public static boolean equalUrl(ComUrl client, EnvType envType) {
        // TextUtils.equals turns a null base URL into false rather than throwing.
        String url = getUrlByEnvType(envType);

        return TextUtils.equals(client.getBaseUrl(), url);
    }

    /**
     * 更改用户选择的Server
     */
    static boolean saveUrlToFile(Context context, String url) {
        SharedPreferences ps = context.getSharedPreferences(URL_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = ps.edit();
        editor.putString(URL_KEY, url);
        // commit writes synchronously and reports whether the write succeeded.
        return editor.commit();
    }

    /**
     * 移动互联的环境
     */
    public static String getUrlByEnvType(EnvType envType) {
        //正式环境
        String url = "https://www.cloudsign.example/";
        //测试环境
        final String devUrl  = "http://dev.cloudsign.example/";
        //集成环境
        final String integrateUrl = "http://test.cloudsign.example/";
        //验收环境
        final String testUrl  = "http://beta.cloudsign.example/";
        //正式环境
        final String publicUrl = "https://www.cloudsign.example/";

        // Switching on a null envType throws NullPointerException. The domain variants share their
        // plain types' address, and any type not listed keeps the production address set above.
        switch (envType) {
            case DEV:
                url = devUrl;
                break;

            case DEV_DOMAIN:
                url = devUrl;
                break;

            case INTEGRATE:
                url = integrateUrl;
                break;

            case TEST:
                url = testUrl;
                break;

            case TEST_DOMAIN:
                url = testUrl;
                break;

            case PUBLIC:
                url = publicUrl;
                break;
            default:
                break;
        }
        return url;
    }

    public static String getXbyUrlByDevId(EnvType envType)
    {
        String url = "https://mssp.signserver.example:8443/MSSPServer/";

        // Same shape as getUrlByEnvType, but DEV, DEV_DOMAIN, TEST and TEST_DOMAIN all resolve to
        // one shared address while INTEGRATE gets its own.
        switch (envType) {
            case DEV:
                url = "http://beta.signserver.example:8080/MSSPServer/";
                break;
            case DEV_DOMAIN:
                url = "http://beta.signserver.example:8080/MSSPServer/";
                break;
            case INTEGRATE:
                url = "http://dev.signserver.example:8080/MSSPServer/";
                break;
            case TEST:
                url = "http://beta.signserver.example:8080/MSSPServer/";
                break;
            case TEST_DOMAIN:
                url = "http://beta.signserver.example:8080/MSSPServer/";
                break;
            case PUBLIC:
                url = "https://mssp.signserver.example:8443/MSSPServer/";
                break;
            default:
                break;
        }
        return url;
    }


    /**
     * 根据用户选择的Server获取URL
     */
    public static String getUrlFromFile(Context context) {
        SharedPreferences ps = context.getSharedPreferences(URL_FILE, Context.MODE_PRIVATE);
        // Falls back to DEF_URL when no address has been saved.
        return ps.getString(URL_KEY, DEF_URL);
    }

    /**
     * 根据本地URL获取环境类型
     */
    public static EnvType getEnvTypeByUrl(String url) {
        // Only three addresses map back; any other string, including the production one, yields
        // PUBLIC. The domain types are never returned, so DEV_DOMAIN turned into an address comes
        // back as DEV. A null url throws NullPointerException in the switch.
        EnvType envType = EnvType.PUBLIC;
        switch (url) {
            case "http://dev.cloudsign.example/":
                envType = EnvType.DEV;
                break;
            case "http://test.cloudsign.example/":
                envType = EnvType.INTEGRATE;
                break;
            case "http://beta.cloudsign.example/":
                envType = EnvType.TEST;
                break;
            default:
                break;
        }
        return envType;
    }
}
