/*
 * Checks strings against regular expressions before parsing them, and returns false or zero
 * instead of throwing when the check fails.
 */
package com.zeus.ads.api.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 数字操作工具类
 */
public final class NumberUtils {

    public static boolean isBoolean(String value) {
        // Both the check and Boolean.parseBoolean ignore case, so "TRUE" parses as true and "yes"
        // gives false.
        return !TextUtils.isEmpty(value) && ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value));
    }

    public static boolean isFloat(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        // Digits with at most one dot, and no sign or exponent, so "3.", ".5" and "12" match while
        // "-1.5" and "1e3" do not.
        Pattern pattern = Pattern.compile("[0-9]*(\\.?)[0-9]*");
        return pattern.matcher(value).matches();
    }

    public static boolean isNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        // Digits only, with no sign, so a negative value such as "-7" makes parseInt and parseLong
        // return 0.
        Pattern pattern = Pattern.compile("[0-9]+");
        return pattern.matcher(value).matches();
    }

    public static boolean parseBoolean(String value) {
        if (isBoolean(value)) {
            return Boolean.parseBoolean(value);
        }

        return false;
    }

    public static double parseDouble(String value) {
        // Every string that isNumber accepts also matches the isFloat pattern, so the isNumber
        // test only short-circuits.
        if (isNumber(value) || isFloat(value)) {
            return Double.parseDouble(value);
        }

        return 0.0;
    }

    public static float parseFloat(String value) {
        if (isNumber(value) || isFloat(value)) {
            return Float.parseFloat(value);
        }

        return 0;
    }

    public static int parseInt(String value) {
        if (isNumber(value)) {
            return Integer.parseInt(value);
        }

        return 0;
    }

    public static long parseLong(String value) {
        if (isNumber(value)) {
            return Long.parseLong(value);
        }

        return 0l;
    }

}
