package com.zeus.core.impl.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public abstract class StringUtils {

    /**
     * ASCII only; matches() needs the whole string to fit, so "a-b" fails.
     */
    private static final Pattern NORMAL = Pattern.compile("[A-Za-z0-9_]+");

    /**
     * Whether the array holds the value (equals); false for a null array or value.
     */
    public static boolean contain(String[] array, String value) {
        if (array == null || value == null) {
            return false;
        }
        for (String item : array) {
            // Called on value, so null items in the array are skipped.
            if (value.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Event ids and property keys: letters, digits and underscore only, not empty.
     */
    public static boolean isNormalStr(String str) {
        return !TextUtils.isEmpty(str) && NORMAL.matcher(str).matches();
    }
}
