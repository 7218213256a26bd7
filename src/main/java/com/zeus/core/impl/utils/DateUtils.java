package com.zeus.core.impl.utils;

import android.text.TextUtils;

import com.zeus.core.impl.app.PlatformParams;
import com.zeus.log.api.LogUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the device's time zone.
 */
public abstract class DateUtils {
    private static final String TAG = "com.zeus.core.impl.utils.DateUtils";

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The time of the SDK's server (its Date header), or 0 when it cannot be reached. Blocks: call
     * it off the main thread.
     */
    public static long getCurrentNetTime() {
        String host = PlatformParams.getHost();
        if (TextUtils.isEmpty(host)) {
            return 0;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("https://" + host + "/").openConnection();
            // 5 s to connect and 5 s to read, so a failure returns in about 10 s.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // HEAD, since only the headers are needed.
            connection.setRequestMethod("HEAD");
            connection.connect();
            // getDate gives 0 when there is no Date header, the same value as a failure.
            return connection.getDate();
        } catch (Exception e) {
            LogUtils.w(TAG, "[get net time failed] " + e);
            return 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String format(String pattern, long time) {
        // A new format on each call, since SimpleDateFormat is not thread-safe; Locale.ROOT keeps
        // the digits ASCII.
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(time));
    }

    /**
     * The date as the number yyyyMMdd, e.g. 20240503; such numbers order like the dates.
     */
    public static int getDateOfYearMonthDay(long time) {
        return Integer.parseInt(format("yyyyMMdd", time));
    }

    /**
     * e.g. "2024-05-03".
     */
    public static String getDateStringOfYearMonthDay(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * e.g. "2024-05".
     */
    public static String getDateStringOfYearMonth(long time) {
        return format("yyyy-MM", time);
    }

    /**
     * e.g. "2024-05-03 20:15:30.125".
     */
    public static String getDateStringOfYearMonthDayHourMinuteMillis(long time) {
        return format("yyyy-MM-dd HH:mm:ss.SSS", time);
    }

    /**
     * Day of the week with Monday 1 ... Sunday 7.
     */
    public static int getWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday 1, Monday 2 ... Saturday 7: Sunday becomes 7 and the others move
        // down by one.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /**
     * Calendar days from the first time to the second: 0 on the same day, 1 on the next day, even
     * if fewer than 24 hours passed.
     */
    public static int getSameGroupDay(long startTime, long endTime) {
        return (int) (dayNumber(endTime) - dayNumber(startTime));
    }

    private static long dayNumber(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Local offset at that instant, daylight saving included, so days break at local midnight.
        long offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        // floorDiv keeps times before 1970 on the right day. At UTC+8, 23:30 and 00:30 the next
        // day give numbers one apart.
        return Math.floorDiv(time + offset, 24L * 60 * 60 * 1000);
    }
}
