// Stand-in for an ID-card OCR engine (no served package reads ID cards): it reads the card's fields from the picture's PNG text chunks (iTXt, uncompressed) instead of from its pixels.
package com.idcard.ocr;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * recognize(picture) gives the card's fields {name, number, period}, or null for an unreadable card (not a PNG,
 * or a field missing).
 */
public class IdCardRecognizer {

    public static Map<String, String> recognize(byte[] picture) {
        Map<String, String> fields = new HashMap<>();
        ByteBuffer png = ByteBuffer.wrap(picture);
        if (picture.length < 8 || png.getLong() != 0x89504E470D0A1A0AL) return null;
        try {
            while (png.remaining() >= 12) {
                byte[] data = new byte[png.getInt()], type = new byte[4];
                png.get(type).get(data).getInt();
                // keyword, compression flag and method (0, 0), language, translated keyword, text
                String[] parts = new String(data, StandardCharsets.UTF_8).split("\0", 6);
                if ("iTXt".equals(new String(type, StandardCharsets.US_ASCII)) && parts.length == 6 && parts[1].isEmpty() && parts[2].isEmpty()) {
                    fields.put(parts[0], parts[5]);
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return fields.containsKey("name") && fields.containsKey("number") && fields.containsKey("period") ? fields : null;
    }
}
