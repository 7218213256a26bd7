/*
 * Reads device identity and build facts. The Android id comes from secure settings, with the SDK's
 * UUID used when it is empty. Manufacturer, model and OS release come from Build.
 */
package com.zeus.core.impl.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public abstract class DeviceUtils {

    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        // Any exception reading the setting gives "", the same as a null result, and getDeviceId
        // treats "" as no id.
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Android id; the SDK's generated UUID when the device has none.
     */
    public static String getDeviceId(Context context) {
        String androidId = getAndroidId(context);
        return TextUtils.isEmpty(androidId) ? UUIDUtils.getUUID(context) : androidId;
    }

    public static String getManufacture() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
