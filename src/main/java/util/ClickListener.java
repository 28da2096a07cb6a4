package util;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Hash helpers of the socket login: the challenge answers, the signature check and the device id.
 */
public final class ClickListener {

    private ClickListener() {
    }

    /** MD5 of the text as 32 upper-case hex characters. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02X keeps the leading zero, so byte 0x0A gives "0A" and the 16 digest bytes
                // always give 32 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure yields the empty string instead of an exception.
            return "";
        }
    }

    /** An id of this device built from its build properties, hashed like the other answers. */
    public static String deviceId() {
        // Joined without separators; the id only follows the concatenated text.
        return hash(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT);
    }
}
