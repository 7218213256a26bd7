/*
 * Reads single fields of the current local date and time as integers. Most getters format the
 * current time with a SimpleDateFormat pattern in the default locale and time zone and parse the
 * result; if the text is not plain ASCII digits the getter returns 0. The weekday getter instead
 * reads Calendar and renumbers its value. Each call builds its own formatter, so no formatter is
 * shared between calls or threads.
 */
package com.zeus.remoteconfig.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class DateUtils2 {

    public static int getDayOfMonth() {
        int date = 0;
        // Pattern dd yields two digits, e.g. "07", which Integer.valueOf reads as 7.
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        String nowDate = sdf.format(new Date(System.currentTimeMillis()));
        if(!TextUtils.isEmpty(nowDate) && NumberUtils2.isDigits(nowDate)){
            date = Integer.valueOf(nowDate);
        }
        return date;
    }

    public static int getHourOfDay(){
        int hour = 0;
        // HH is the 24-hour clock from 0 to 23, so 2 pm gives 14.
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        String nowHour = sdf.format(new Date(System.currentTimeMillis()));
        if(!TextUtils.isEmpty(nowHour) && NumberUtils2.isDigits(nowHour)){
            hour = Integer.valueOf(nowHour);
        }
        return hour;
    }

    public static int getMinuteOfHour(){
        int minute = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("mm");
        String nowMinute = sdf.format(new Date(System.currentTimeMillis()));
        if(!TextUtils.isEmpty(nowMinute) && NumberUtils2.isDigits(nowMinute)){
            minute = Integer.valueOf(nowMinute);
        }
        return minute;
    }

    public static int getMonthOfYear(){
        int month = 0;
        // MM counts January as 1, unlike Calendar.MONTH, which starts at 0.
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        String nowMonth = sdf.format(new Date(System.currentTimeMillis()));
        if(!TextUtils.isEmpty(nowMonth) && NumberUtils2.isDigits(nowMonth)){
            month = Integer.valueOf(nowMonth);
        }
        return month;
    }

    // Monday = 1 ... Sunday = 7
    public static int getDayOfWeek(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 through Saturday as 7; Sunday maps to 7 and every other day
        // shifts down by one, e.g. Monday 2 becomes 1 and Saturday 7 becomes 6.
        return dayOfWeek == 1 ? 7 : (dayOfWeek -1);
    }

    public static int getYear(){
        int year = 0;
        // yyyy gives the full year, so there is no two-digit wraparound.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String nowYear = sdf.format(new Date(System.currentTimeMillis()));
        if(!TextUtils.isEmpty(nowYear) && NumberUtils2.isDigits(nowYear)){
            year = Integer.valueOf(nowYear);
        }
        return year;
    }

}
