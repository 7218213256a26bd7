/*
 * Helpers that read facts about the installed app from PackageManager and the system: its label,
 * version, signing-certificate digest and process name. Others act on the app by exiting,
 * restarting or deleting local data. Version and signature lookups go through getPackageInfo,
 * which returns null for a null context, an empty package name or an unknown package. Because of
 * this, the public readers return "", 0 or -1 instead of throwing. Foreground checks and exit are
 * handed to ActivityTracker and ApplicationProxy.
 */
package com.zeus.core.impl.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.zeus.core.impl.R.DigestUtils;
import com.zeus.core.impl.R.FileUtils2;
import com.zeus.core.impl.lifecycle.ActivityTracker;
import com.zeus.core.impl.lifecycle.ApplicationProxy;
import com.zeus.log.api.LogUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public abstract class AppUtils {
    private static final String TAG = "com.zeus.core.impl.utils.AppUtils";

    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        ApplicationInfo info = context.getApplicationInfo();
        // A missing ApplicationInfo or label gives an empty string rather than null.
        CharSequence label = info == null ? null : context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    public static String getAppVersionName(Context context) {
        // A null context passes a null package name, which getPackageInfo turns into null before
        // it uses the context.
        PackageInfo info = getPackageInfo(context, context == null ? null : context.getPackageName(), 0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context == null ? null : context.getPackageName(), 0);
        // This reads the int versionCode only, while getVersionCode below reads the long code on
        // newer systems.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Version code of another installed app, or -1 when it is not installed.
     */
    public static long getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName, 0);
        if (info == null) {
            return -1;
        }
        // From Android P the long version code is used, which also carries the major part in its
        // upper bits; older systems only have the int versionCode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            // Only NameNotFoundException is turned into null here; other exceptions propagate.
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The version name as it goes into the slash-separated Custom-UA: slashes removed.
     */
    public static String handleVersionName(String versionName) {
        return versionName == null ? "" : versionName.replace("/", "");
    }

    /**
     * MD5 of the app's signing certificate, upper-case hex; "" when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getSign(Context context) {
        PackageInfo info = getPackageInfo(context, context == null ? null : context.getPackageName(), PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        // Only the first signature is hashed, so any further signers are ignored.
        Signature signature = info.signatures[0];
        String md5 = DigestUtils.md5(signature.toByteArray());
        // Locale.ROOT keeps the upper-casing independent of the device language.
        return md5 == null ? "" : md5.toUpperCase(Locale.ROOT);
    }

    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P the name comes straight from Application. Earlier systems search the
            // running processes for this pid and return null if none matches.
            return Application.getProcessName();
        }
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * True in the process named like the package; an unknown process name counts as the main one.
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        String processName = getProcessName(context);
        return TextUtils.isEmpty(processName) || context.getPackageName().equals(processName);
    }

    /**
     * Whether the game's activity is the one resumed on screen (not an SDK or other activity).
     */
    public static boolean isGameActivity() {
        return ActivityTracker.isCurrentActivityResumed();
    }

    /**
     * Whether any activity of the app is resumed.
     */
    public static boolean isAppForeground() {
        return ActivityTracker.hasResumedActivities();
    }

    /**
     * Exits the game the SDK's way (listener told, SDK torn down, process ended).
     */
    public static void exitApp() {
        ApplicationProxy.exitGame();
    }

    /**
     * Starts the app's launch activity in a new task, then exits this process.
     */
    public static void restartApp(Activity activity) {
        if (activity != null) {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            if (intent != null) {
                // NEW_TASK with CLEAR_TASK starts the launch activity in a fresh task and clears
                // the current one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        }
        // exitApp runs even when there is no activity or launch intent, so in that case the
        // process ends without a restart.
        exitApp();
    }

    /**
     * Deletes the app's caches, files, preferences and databases.
     */
    public static void clearAppData(Context context) {
        if (context == null) {
            return;
        }
        LogUtils.d(TAG, "[clear app data] ");
        FileUtils2.deleteRecursively(context.getCacheDir());
        FileUtils2.deleteRecursively(context.getFilesDir());
        // shared_prefs and databases sit next to files/ in the app's data directory, so they are
        // reached through its parent.
        File dataDir = context.getFilesDir().getParentFile();
        if (dataDir != null) {
            FileUtils2.deleteRecursively(new File(dataDir, "shared_prefs"));
            FileUtils2.deleteRecursively(new File(dataDir, "databases"));
        }
    }
}
