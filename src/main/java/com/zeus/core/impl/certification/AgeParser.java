package com.zeus.core.impl.certification;

import android.text.TextUtils;

import com.zeus.core.impl.utils.DateUtils;

import java.util.Calendar;

/**
 * Reads age and gender from an 18-character resident ID number (6-digit area, yyyyMMdd birth
 * date, 3-digit sequence, check character) or from a yyyyMMdd birthday.
 */
public abstract class AgeParser {

    /**
     * Weights of the 17 digits in the mod 11-2 sum; CHECK_CODES[sum % 11] is the expected 18th
     * character.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 17 digits, then a digit or X, a real birth date not in the future, and the ISO 7064 mod 11-2
     * check character.
     */
    public static boolean isValidIdCard(String id) {
        // The regex also rejects any length but 18. A lower-case x passes here and is compared
        // upper-cased below.
        if (TextUtils.isEmpty(id) || !id.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // A sum with remainder 2 needs 'X' as the last character.
        if (Character.toUpperCase(id.charAt(17)) != CHECK_CODES[sum % 11]) {
            return false;
        }
        // Characters 6 to 13 are the birth date; -1 there means an impossible or future date.
        return parseAgeFromBirthday(id.substring(6, 14)) >= 0;
    }

    /**
     * @return 周岁年龄，身份证号无效时返回-1
     */
    public static int parseAge(String id) {
        if (!isValidIdCard(id)) {
            return -1;
        }
        return parseAgeFromBirthday(id.substring(6, 14));
    }

    /**
     * @param birthday yyyyMMdd
     * @return 周岁年龄，日期无效或晚于今天时返回-1
     */
    public static int parseAgeFromBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday) || !birthday.matches("[0-9]{8}")) {
            return -1;
        }
        int year = Integer.parseInt(birthday.substring(0, 4));
        int month = Integer.parseInt(birthday.substring(4, 6));
        int day = Integer.parseInt(birthday.substring(6, 8));
        Calendar birth = Calendar.getInstance();
        // Non-lenient, so 20230230 throws on the first time read instead of rolling into March.
        birth.setLenient(false);
        // Clears the time fields so the birth instant is that day's midnight.
        birth.clear();
        birth.set(year, month - 1, day);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(DateUtils.getCurrentTimeMillis());
        try {
            if (birth.getTimeInMillis() > now.getTimeInMillis()) {
                return -1;
            }
        } catch (IllegalArgumentException e) {
            // 非法日期，如20230230
            return -1;
        }
        int age = now.get(Calendar.YEAR) - year;
        // One year less until the birthday's month and day come: born 20000615, on 20240614 gives
        // 23, on 20240615 gives 24.
        if (now.get(Calendar.MONTH) + 1 < month
                || (now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    /**
     * @return 1-男（第17位为奇数），2-女（第17位为偶数），0-未知
     */
    public static int parseGender(String id) {
        if (TextUtils.isEmpty(id) || id.length() < 17 || !Character.isDigit(id.charAt(16))) {
            return 0;
        }
        // e.g. 7 gives 1 and 0 gives 2.
        return (id.charAt(16) - '0') % 2 == 1 ? 1 : 2;
    }
}
