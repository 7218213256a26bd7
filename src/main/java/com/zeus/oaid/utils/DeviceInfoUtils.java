/*
 * Detects the device vendor and OS variant by reading Android system properties through reflection
 * on the hidden SystemProperties class, and by comparing Build.MANUFACTURER. getProperty calls the
 * two-argument get with "unknown" as the default, while getBuildVersion calls the one-argument get
 * and returns "" on any failure. The Honor checks build on each other: a device is "new" Honor
 * when the manufacturer is HONOR and no EMUI version property is present. Each public check
 * catches every Throwable and returns false rather than propagating.
 */
package com.zeus.oaid.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceInfoUtils {

    /**
     * Returns null for a null key or when the reflective call fails for any reason, so callers
     * must treat null as "could not read".
     */
    private static String getProperty(String key) {
        if (key == null) {
            return null;
        }
        String ret;
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getDeclaredMethod("get", String.class, String.class);
            method.setAccessible(true);
            // The class object is passed as receiver only because invoke needs one; for a static
            // method it is ignored.
            ret = (String) method.invoke(SystemProperties, key, "unknown");
        } catch (Throwable e) {
            ret = null;
        }

        return ret;
    }

    public static boolean isFreeMeOS() {
        try {
            String label = getProperty("ro.build.freeme.label");
            // A null or empty label, including the null returned on reflection failure, yields
            // false; the comparison ignores case.
            if (!TextUtils.isEmpty(label) && label.equalsIgnoreCase("FREEMEOS")) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isHonorDevice() {
        try {
            String MANUFACTURER = Build.MANUFACTURER;
            if (MANUFACTURER != null && MANUFACTURER.equalsIgnoreCase("HONOR")) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isHonorNewDevice() {
        try {
            // Old and new are told apart only by the EMUI version property, so a non-Honor device
            // is never "new" Honor.
            if (isHonorDevice() && !isHonorOldDevice()) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isHonorOldDevice() {
        String emui_version = "";
        try {
            emui_version = getBuildVersion("ro.build.version.emui");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Non-empty EMUI version means old; the "" returned on failure is read as "not old".
        return !TextUtils.isEmpty(emui_version);
    }


    /**
     * 判断是否为华为设备
     */
    public static boolean isHuaweiDevice() {
        try {
            String MANUFACTURER = Build.MANUFACTURER;
            if (MANUFACTURER != null && MANUFACTURER.equalsIgnoreCase("huawei")) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isSSUIOS() {
        try {
            String ssuios = getProperty("ro.ssui.product");
            // "unknown" is the default passed in getProperty, so it stands for an unset property
            // and is rejected here.
            if (!TextUtils.isEmpty(ssuios) && !ssuios.equalsIgnoreCase("unknown")) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the one-argument get overload; any failure is printed and turned into "", never null
     * from this path.
     */
    private static String getBuildVersion(String key) {
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getDeclaredMethod("get", String.class);
            method.setAccessible(true);
            return (String) method.invoke(SystemProperties, key);
        } catch (Throwable e) {
            try {
                e.printStackTrace();
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            return "";
        }
    }
}
