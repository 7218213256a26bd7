/*
 * Checks and requests runtime permissions and opens the system settings pages where the user
 * grants them. openNotificationPermission and goToSetting each build an intent and send it through
 * PermissionPageManagement.start. That method adds FLAG_ACTIVITY_NEW_TASK for a non-Activity
 * context and logs, instead of throwing, when the page cannot be opened.
 */
package com.zeus.core.impl.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.zeus.log.api.LogUtils;

public abstract class PermissionUtils {
    private static final String TAG = "com.zeus.core.impl.utils.PermissionUtils";

    public static boolean hasPermission(Context context, String permission) {
        // A null context counts as not granted.
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result comes back through the activity's onRequestPermissionsResult.
     */
    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        // Nothing is requested for a null activity or an empty list, so onRequestPermissionsResult
        // is then never called for this requestCode.
        if (activity != null && permissions != null && permissions.length > 0) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Opens the app's notification settings.
     */
    public static void openNotificationPermission(Context context) {
        if (context == null) {
            return;
        }
        Intent intent;
        // From Android 8.0 the app's own notification settings page is opened by package name;
        // older versions fall back to the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        }
        PermissionPageManagement.start(context, intent);
    }

    /**
     * The system pages where the user grants permissions.
     */
    public static class PermissionPageManagement {

        /**
         * Opens the app's details page in the system settings.
         */
        public static void goToSetting(Context context) {
            if (context == null) {
                return;
            }
            start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null)));
        }

        static void start(Context context, Intent intent) {
            // A non-Activity context, such as the application context, needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                // A missing settings page makes this throw; the error is logged and the call
                // returns normally.
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils.e(TAG, "[open settings failed] ", e);
            }
        }
    }
}
