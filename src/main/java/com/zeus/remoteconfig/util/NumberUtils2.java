/*
 * String checks used to validate config text before it is parsed; each returns false for null or
 * empty input.
 */
package com.zeus.remoteconfig.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class NumberUtils2 {

    /**
     * Accepts true or false in any letter case, e.g. "TRUE" or "False".
     */
    public static boolean isBooleanString(String str){
        if(!TextUtils.isEmpty(str)) {
            if("true".equalsIgnoreCase(str) || "false".equalsIgnoreCase(str)){
                return true;
            }
        }
        return false;
    }

    /**
     * Only unsigned ASCII digit strings match, so "-5" and "1.0" are rejected.
     */
    public static boolean isDigits(String str) {
        if(!TextUtils.isEmpty(str)) {
            String reg = "[0-9]+";
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(str);
            return matcher.matches();
        }
        return false;
    }

    /**
     * Matches digits with at most one dot anywhere, e.g. "12", "3.5" and ".5"; "1.2.3" and "-1"
     * fail.
     */
    public static boolean isDecimal(String str) {
        if(!TextUtils.isEmpty(str)) {
            String reg = "[0-9]*(\\.?)[0-9]*";
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(str);
            return matcher.matches();
        }
        return false;
    }
}
