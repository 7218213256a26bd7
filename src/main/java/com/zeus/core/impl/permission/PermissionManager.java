/*
 * Collects runtime permissions to ask for, drops any marked as removed, and asks only for those
 * declared in the manifest and not yet granted, at most once every three days. Callers register
 * names with addPermission or removePermission and then call requestPermission. The static
 * callback is completed either by onRequestPermissionsResult with code 120001, which the host
 * activity must forward, or by a fallback in the resume listener. The static flags isRequesting
 * and isResumed are shared between these paths, and registerLifecycleListener must run first for
 * the fallback to work.
 */
package com.zeus.core.impl.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class PermissionManager {

    private static final String TAG = "com.zeus.core.impl.permission.PermissionManager";
    /**
     * Permission names with no duplicates, since addPermission checks before adding.
     */
    private static ArrayList permissionList = new ArrayList();
    /**
     * Applied at each request, which takes these names out of permissionList for good.
     */
    private static ArrayList removedPermissionList = new ArrayList();
    private static PermissionCallback callback = null;
    /**
     * True only from requestPermissions until the result arrives or the resume fallback fires.
     */
    private static boolean isRequesting = false;
    private static boolean isResumed;

    public static void registerLifecycleListener() {
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            // After 1000 ms the task checks isResumed again, so a pause within that second cancels
            // it. Coming back to the game activity while a request is still open is taken as the
            // end of the dialog.
            public void onResume() {
                PermissionManager.isResumed = true;
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    public void run() {
                        if (PermissionManager.isRequesting && AppUtils.isGameActivity() && PermissionManager.isResumed) {
                            PermissionManager.isRequesting = false;
                            if (PermissionManager.callback != null) {
                                PermissionManager.callback.onComplete();
                            }
                        }
                    }
                }, 1000);
            }

            public void onPause() {
                PermissionManager.isResumed = false;
            }
        });
    }

    /**
     * isRequesting is cleared for any request code, but the callback runs only for 120001, the
     * code passed in requestPermission.
     */
    public static void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        isRequesting = false;
        if (i == 120001 && callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Empty names and duplicates are ignored.
     */
    public static void removePermission(String str) {
        LogUtils.d(TAG, "[removePermission] " + str);
        if (!TextUtils.isEmpty(str) && !removedPermissionList.contains(str)) {
            removedPermissionList.add(str);
        }
    }

    /**
     * Empty names and duplicates are ignored.
     */
    public static void addPermission(String str) {
        LogUtils.d(TAG, "[addPermission] " + str);
        if (!TextUtils.isEmpty(str) && !permissionList.contains(str)) {
            permissionList.add(str);
        }
    }

    public static void requestPermission(Activity activity, PermissionCallback permissionCallback) {
        // A stored time of zero or less counts as never having asked.
        long lastRequestTime = ZeusCache.getInstance().getLong("permission_request_timestamp");
        // ask again only when the last request is older than three days
        if (lastRequestTime <= 0 || System.currentTimeMillis() - lastRequestTime > 259200000) {
            // Kept only when a request may be made, for the result and resume paths to complete.
            callback = permissionCallback;
            if (removedPermissionList.size() > 0) {
                Iterator iterator = removedPermissionList.iterator();
                while (iterator.hasNext()) {
                    permissionList.remove((String) iterator.next());
                }
            }
            LogUtils.d(TAG, "[requestPermission] " + permissionList);
            Context context = ZeusSDK.getInstance().getContext();
            if (context != null && activity != null && permissionList != null && permissionList.size() > 0) {
                ArrayList missing = new ArrayList();
                List declared = null;
                try {
                    // If the package lookup fails, declared stays null, so every ungranted
                    // permission is logged and skipped.
                    String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                    if (requested != null && requested.length > 0) {
                        declared = Arrays.asList(requested);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Iterator permissions = permissionList.iterator();
                while (permissions.hasNext()) {
                    String permission = (String) permissions.next();
                    // Below API 23 nothing is added, so missing stays empty and the callback runs
                    // at once.
                    if (Build.VERSION.SDK_INT >= 23) {
                        // Granted permissions are skipped, and ungranted ones missing from the
                        // manifest are only logged; only ungranted declared ones are requested.
                        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            if (declared == null || !declared.contains(permission)) {
                                LogUtils.w(TAG, "[AndroidManifest.xml is not contains the permission] " + permission);
                            } else {
                                missing.add(permission);
                            }
                        } else {
                            LogUtils.w(TAG, "[has the permission] " + permission);
                        }
                    }
                }
                if (missing.size() > 0) {
                    String[] missingArray = (String[]) missing.toArray(new String[missing.size()]);
                    LogUtils.d(TAG, "[request permission list] " + missing);
                    // Written only when something will be requested, so a run with nothing missing
                    // does not start the three-day wait.
                    ZeusCache.getInstance().saveLong("permission_request_timestamp", System.currentTimeMillis());
                    if (Build.VERSION.SDK_INT >= 23) {
                        isRequesting = true;
                        activity.requestPermissions(missingArray, 120001);
                        // Returns without completing; completion comes later from
                        // onRequestPermissionsResult or the resume fallback.
                        return;
                    }
                }
            }
            // Reached when nothing needs asking, and then the callback runs at once on the
            // caller's thread.
            if (callback != null) {
                callback.onComplete();
                return;
            }
            return;
        }
        // Within the three-day window the stored callback is left unchanged and the caller is
        // completed directly.
        if (permissionCallback != null) {
            permissionCallback.onComplete();
        }
    }

    /**
     * A single completion signal that carries no grant results, so callers must check permissions
     * again themselves.
     */
    public interface PermissionCallback {
        void onComplete();
    }
}
