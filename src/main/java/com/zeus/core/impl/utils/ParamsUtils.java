package com.zeus.core.impl.utils;

import android.os.Bundle;

import com.zeus.core.impl.app.PlatformParams;

/**
 * The channel parameters the app declares as manifest meta-data (MiAppID, WX_APP_ID, ...).
 */
public abstract class ParamsUtils {

    /**
     * The value as text, or null when it is not declared.
     */
    public static String getString(String key) {
        Bundle metaData = PlatformParams.getMetaData();
        if (metaData == null || key == null) {
            return null;
        }
        Object value = metaData.get(key);
        // Non-text values such as integers come back as text: a declared 123 gives "123".
        return value == null ? null : String.valueOf(value);
    }

    /**
     * True for a boolean true or the text "true"; false when it is not declared.
     */
    public static boolean getBoolean(String key) {
        // Case is ignored, so "TRUE" also gives true; null gives false.
        return Boolean.parseBoolean(getString(key));
    }
}
