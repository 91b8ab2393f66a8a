/*
 * Maps a stored server choice to base URLs. getCheckServerUrl accepts only one of the six
 * check-server constants and otherwise falls back to PUBLIC. getXbyUrlByBaseUrl turns each of
 * those six into its matching MSSP server URL, so chaining the two always yields a known pair.
 */
package cn.org.bjca.wcert.ywq.extend;

import android.text.TextUtils;

public final class EnvUrl {

    public static final String PUBLIC = "https://www.checkserver.example/";
    public static final String TEST_DOMAIN = "http://beta.checkserver.example/";
    public static final String DEV_DOMAIN = "http://dev.checkserver.example/";
    public static final String INTEGRATE = "http://test.checkserver.example/";
    public static final String TEST = "http://192.168.126.197/";
    public static final String DEV = "http://192.168.126.13/";

    public static final String XBY_PUB = "https://mssp.xbyserver.example:443/MSSPServer/";
    public static final String XBY_DEV = "http://dev.xbyserver.example:8080/MSSPServer/";
    public static final String XBY_BETA = "http://beta.xbyserver.example:8080/MSSPServer/";

    public static String getCheckServerUrl(String serverType) {
        String url = PUBLIC;
        if (TextUtils.isEmpty(serverType)) {
            return url;
        }

        // A String switch compares with equals, so the input must match a constant exactly,
        // trailing slash included; anything else keeps PUBLIC. The isEmpty check above also keeps
        // null out of the switch, where it would throw.
        switch (serverType) {
            case PUBLIC:
            case TEST_DOMAIN:
            case DEV_DOMAIN:
            case INTEGRATE:
            case TEST:
            case DEV:
                url = serverType;
                break;
        }

        return url;
    }

    public static final String getXbyUrlByBaseUrl(String baseCheckUrl) {
        String url = XBY_PUB;
        if (TextUtils.isEmpty(baseCheckUrl)) {
            return url;
        }
        // For example, INTEGRATE gives XBY_DEV, while TEST_DOMAIN, DEV_DOMAIN, TEST and DEV all
        // share XBY_BETA; unknown input keeps XBY_PUB.
        switch (baseCheckUrl) {
            case PUBLIC:
                url = XBY_PUB;
                break;
            case INTEGRATE:
                url = XBY_DEV;
                break;
            case TEST_DOMAIN:
            case DEV_DOMAIN:
            case TEST:
            case DEV:
                url = XBY_BETA;
                break;

        }
        return url;
    }


}
