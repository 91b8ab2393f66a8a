// Stand-in for the MSSP client algorithm library that the Signet core calls (a separate product with native libraries, not served here): its Base64 helper.
package cn.org.bjca.mssp.clientalg.util;

import java.util.Base64;

public class EncodeUtil {

    /**
     * Base64 解码，忽略换行与空白
     */
    public static byte[] base64Decode(String text) {
        return Base64.getMimeDecoder().decode(text.replaceAll("\\s", ""));
    }
}
