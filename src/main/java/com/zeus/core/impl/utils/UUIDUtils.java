package com.zeus.core.impl.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.R.PrefsUtils;

import java.util.UUID;

public abstract class UUIDUtils {

    private static final String PREF_KEY = "zeus_uuid";
    private static String uuid;

    /**
     * A random UUID made on first use and kept in the preferences, so it stays the same for this
     * installation.
     */
    public static synchronized String getUUID(Context context) {
        // The static copy means the preferences are read once per process; the lock keeps two
        // first calls from storing two values.
        if (TextUtils.isEmpty(uuid)) {
            String stored = PrefsUtils.getPref(context, PREF_KEY);
            // An empty stored value counts as absent and is replaced.
            if (TextUtils.isEmpty(stored)) {
                stored = UUID.randomUUID().toString();
                PrefsUtils.putPref(context, PREF_KEY, stored);
            }
            uuid = stored;
        }
        return uuid;
    }
}
