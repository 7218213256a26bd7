/*
 * Reads and writes string, int and long values in one private SharedPreferences file shared by all
 * callers of this class.
 */
package com.zeus.ads.api.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ads module's values in its own SharedPreferences file.
 */
public final class SPUtils {

    /**
     * Every method uses this one file name, so keys from all callers share a single namespace.
     */
    private static final String NAME = "zeus_ads_sp";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after a save already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * "" when not saved.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0 (or "" and 0L in the other getters), so an absent value can't
        // be told apart from a stored zero; SharedPreferences throws ClassCastException if the key
        // holds another type.
        return prefs(context).getInt(key, 0);
    }

    public static void saveLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }
}
