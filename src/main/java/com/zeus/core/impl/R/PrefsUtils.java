/*
 * Stores and reads string values in one private SharedPreferences file named "simple_pref", which
 * both methods use.
 */
package com.zeus.core.impl.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public abstract class PrefsUtils {

    public static void putPref(Context context, String prefKey, String value) {
        if (context == null || TextUtils.isEmpty(prefKey)) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences("simple_pref", Context.MODE_PRIVATE);
        // apply updates the in-memory map at once and writes to disk in the background, so getPref
        // sees the value immediately; a null value removes the key.
        pref.edit().putString(prefKey, value).apply();
    }

    public static String getPref(Context context, String prefKey) {
        if (context == null || TextUtils.isEmpty(prefKey)) {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences("simple_pref", Context.MODE_PRIVATE);
        // A missing key gives "", while null only comes from a null context or an empty key.
        return pref.getString(prefKey, "");
    }
}
