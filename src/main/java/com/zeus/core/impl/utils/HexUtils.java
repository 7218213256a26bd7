package com.zeus.core.impl.utils;

import java.util.Locale;

public abstract class HexUtils {

    /**
     * Upper-case hex, two digits per byte; null gives "".
     */
    public static String byte2hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // Exact capacity: 3 bytes give 6 characters.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking maps a negative byte to 0..255, so -1 gives "FF", not "FFFFFFFF".
            sb.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Either case is accepted; a trailing odd digit is ignored.
     */
    public static byte[] hex2byte(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // A pair that is not hex throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
