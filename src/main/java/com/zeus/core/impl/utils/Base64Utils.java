package com.zeus.core.impl.utils;

import android.text.TextUtils;
import android.util.Base64;

public abstract class Base64Utils {

    /**
     * Base64 without line breaks.
     */
    public static String encode(byte[] data) {
        // Null gives "" instead of an exception.
        if (data == null) {
            return "";
        }
        // NO_WRAP leaves out the line breaks DEFAULT inserts every 76 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Empty or null input gives an empty array; bad Base64 throws IllegalArgumentException.
     */
    public static byte[] decode(String data) {
        if (TextUtils.isEmpty(data)) {
            return new byte[0];
        }
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
