/*
 * Small string checks and conversions used across the SDK: emptiness, PIN format, an ID prefix
 * test, certificate text decoding and an MD5 hex digest.
 */
package cn.org.bjca.signet.component.core.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

    /**
     * null、空白以及 String.valueOf(null) 得到的 "null" 都视为空
     */
    public static boolean isEmpty(String value) {
        // For example " null " and "" are empty, but "nul" is not.
        return value == null || value.trim().length() == 0 || "null".equals(value.trim());
    }

    /**
     * PIN码：6到12位，只含字母和数字
     */
    public static boolean isValidPin(String pin) {
        return pin != null && pin.matches("[0-9A-Za-z]{6,12}");
    }

    public static boolean isEnterpriseUser(String msspId) {
        // Case-sensitive prefix test; null returns false.
        return msspId != null && msspId.startsWith("ENA_");
    }

    /**
     * Base64（可带PEM头尾）证书文本转二进制；不是Base64的文本按原字节返回
     */
    public static byte[] toBytes(String text) {
        if (text == null) return new byte[0];
        // Removes marker lines such as -----BEGIN CERTIFICATE----- and all whitespace before
        // decoding.
        String body = text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        try {
            return Base64.decode(body, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // On invalid Base64 the original text, headers and whitespace included, is returned in
            // the platform charset.
            return text.getBytes();
        }
    }

    /**
     * 十六进制MD5摘要
     */
    public static String digest(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Two lowercase hex digits per byte, always 32 characters for MD5's 16 bytes.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
