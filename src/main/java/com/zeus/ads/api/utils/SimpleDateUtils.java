/*
 * Current local day as text and current hour, both in the device's default time zone.
 */
package com.zeus.ads.api.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class SimpleDateUtils {

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getCurrentDay() {
        // A new formatter each call avoids sharing SimpleDateFormat, which is not thread-safe;
        // Locale.ROOT keeps ASCII digits.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    /**
     * The hour of the day, 0-23.
     */
    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
}
