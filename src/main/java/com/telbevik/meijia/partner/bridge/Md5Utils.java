/*
 * Computes MD5 over a file's bytes, read in 8 KB chunks, or over a string's UTF-8 bytes, and
 * formats the 16-byte digest as 32 hex characters through toHex.
 */
package com.telbevik.meijia.partner.bridge;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests as lowercase hex; a file that cannot be read gives "".
 */
public class Md5Utils {

    public static String md5OfFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int len; (len = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            // A missing file, a read error or an unavailable algorithm all give "", which never
            // equals a real 32-character digest.
            return "";
        }
    }

    public static String md5Of(String text) {
        try {
            // A null text throws NullPointerException inside the try, so it also returns "".
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x keeps leading zeros, so byte 0x0a becomes "0a", and a negative byte such as -1
            // prints as "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
