/*
 * Pins the parsing and date rules of the utility classes with fixed inputs, on a plain Application
 * so no SDK start-up runs. Key-value parsing is fed both from a string reader and from the
 * packaged assets. The date helpers run under a fixed default time zone, which is restored in
 * finally so later tests keep the machine's zone. The number checks show which texts count as
 * numbers and that bad text parses to zero.
 */
package com.zeus.core.impl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zeus.ads.api.utils.NumberUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

/**
 * The rules of the helpers that the config loaders, anti-addiction and analytics rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelperRulesTest {

    @Test
    public void keyValueAssetsSkipCommentsAndKeepTextAfterTheFirstEquals() throws Exception {
        // Comment lines, blank lines, a line without an equals sign and a line with an empty key
        // are dropped; keys are trimmed, a value keeps any later equals signs, and a repeated key
        // keeps its last value, which leaves two entries.
        Map<String, String> values = FileUtils.parseKeyValues(new BufferedReader(new StringReader(
                "# comment=x\n\n user_service = com.a.B \nurl=https://h/p?a=b\nno equals sign\n=orphan\nuser_service=com.c.D\n")));
        assertEquals(2, values.size());
        assertEquals("com.c.D", values.get("user_service"));
        assertEquals("https://h/p?a=b", values.get("url"));

        Context context = RuntimeEnvironment.getApplication();
        assertEquals("127.0.0.1:18443", FileUtils.parseAssetsKeyValueConfigFile(context, "zeus_platform_params").get("host"));
        // A missing asset gives null rather than an empty map.
        assertNull(FileUtils.parseAssetsKeyValueConfigFile(context, "no_such_asset"));
    }

    @Test
    public void datesAreCalendarDaysWithMondayAsOne() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            Calendar calendar = Calendar.getInstance();
            // Clearing first zeroes the milliseconds, so the instant is exactly 23:30:00 local
            // time on a Sunday.
            calendar.clear();
            calendar.set(2024, Calendar.MAY, 5, 23, 30, 0);
            long sundayNight = calendar.getTimeInMillis();
            // One hour later is 00:30 on the following Monday.
            long mondayMorning = sundayNight + 60 * 60 * 1000L;

            // The date is the decimal year*10000 + month*100 + day, so a later day always compares
            // greater.
            assertEquals(20240505, DateUtils.getDateOfYearMonthDay(sundayNight));
            assertTrue(DateUtils.getDateOfYearMonthDay(mondayMorning) > DateUtils.getDateOfYearMonthDay(sundayNight));
            assertEquals("2024-05-05", DateUtils.getDateStringOfYearMonthDay(sundayNight));
            assertEquals("2024-05", DateUtils.getDateStringOfYearMonth(sundayNight));
            // Weekdays count Monday as 1 and Sunday as 7, unlike Calendar's constants, where
            // Sunday is 1.
            assertEquals(7, DateUtils.getWeek(sundayNight));
            assertEquals(1, DateUtils.getWeek(mondayMorning));
            // One hour apart but on two dates: the next day.
            assertEquals(1, DateUtils.getSameGroupDay(sundayNight, mondayMorning));
            // From Monday 00:30, twenty hours later is 20:30 on the same date, so the day
            // difference is 0.
            assertEquals(0, DateUtils.getSameGroupDay(mondayMorning, mondayMorning + 20 * 60 * 60 * 1000L));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void numbersAreUnsignedDigitsAndBadTextReadsAsZero() {
        // Only plain digit strings count as numbers; a minus sign or an empty string fails.
        assertTrue(NumberUtils.isNumber("2024"));
        assertFalse(NumberUtils.isNumber("-1"));
        assertFalse(NumberUtils.isNumber(""));
        // A float may start with the decimal point, but exponent notation is rejected.
        assertTrue(NumberUtils.isFloat(".5"));
        assertFalse(NumberUtils.isFloat("1e3"));
        // Unparsable text and null both read as zero instead of throwing.
        assertEquals(0, NumberUtils.parseInt("12a"));
        assertEquals(0L, NumberUtils.parseLong(null));
        // Matching ignores case, so TRUE counts, while other words such as yes do not.
        assertTrue(NumberUtils.isBoolean("TRUE"));
        assertFalse(NumberUtils.isBoolean("yes"));
    }
}
