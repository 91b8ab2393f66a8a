/*
 * Hashes a user id into a fixed 32-character hex string, and returns an empty string for null or
 * empty input.
 */
package cn.org.bjca.sdk.core.v3.util;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The openId of a doctor: the MD5 of the user id's UTF-8 bytes, in lower-case hex ("" without a user id).
 * The server derives the same value.
 */
public class OpenIdGenerator {
    public static String generate(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(userId.getBytes(StandardCharsets.UTF_8))) {
                // Masking with 0xff turns the signed byte into 0 to 255, so byte -1 prints as
                // "ff". The %02x format keeps a leading zero, so each of the 16 digest bytes gives
                // exactly two characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch turns a checked exception into
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
