/*
 * Records how the app was started and reports it to a registered listener. It also opens the game
 * center app on request. checkStartFromGameCenter marks a pending launch from the start intent
 * and, for a start by the game center package, schedules checkPrivilegeLaunch, which then reports
 * either a game center launch or a normal one. A boolean in ZeusCache, keyed by ZEUS_PRIVILEGE_
 * plus today's date, marks the privilege as used. It is set only after a game center callback and
 * blocks both callbacks and isPrivilegeAvailable for the rest of that day. All state is static and
 * shared.
 */
package com.zeus.core.impl.privilege;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.config.UserServiceManager;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.user.api.privilege.OnGameCenterLaunchListener;

public abstract class PrivilegeLauncher {
    private static final String TAG = "com.zeus.core.impl.privilege.PrivilegeLauncher";
    /**
     * Set for any non-null start intent and cleared by the next check that finds a listener.
     */
    private static boolean pendingNormalLaunch;

    /**
     * Set when the start came from the game center package; it takes precedence over a normal
     * launch in the check.
     */
    private static boolean pendingGameCenterLaunch;
    private static boolean gameCenterLaunch;

    private static OnGameCenterLaunchListener launchListener;

    public static void checkPrivilegeLaunch() {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "[checkPrivilegeLaunch] ");

                // A new date gives a new key, so one day's used mark is not read on the next day.
                boolean privilegeUsed = ZeusCache.getInstance().getBoolean("ZEUS_PRIVILEGE_" + DateUtils.getDateOfYearMonthDay(System.currentTimeMillis()));

                // 仅在允许发放奖励的情况下进行回调
                if (!privilegeUsed) {
                    if (null != launchListener) {
                        if (pendingGameCenterLaunch) {
                            pendingGameCenterLaunch = false;

                            LogUtils.d(TAG, "[onGameCenterLaunch] ");
                            if (null != launchListener) {
                                launchListener.onGameCenterLaunch(gameCenterLaunch);
                            }

                            // Marks today's privilege as used, so no callback of either kind fires
                            // again until the date changes; a normal launch never sets this mark.
                            ZeusCache.getInstance().saveBoolean("ZEUS_PRIVILEGE_" + DateUtils.getDateOfYearMonthDay(System.currentTimeMillis()), true);
                            gameCenterLaunch = false;
                        } else if (pendingNormalLaunch) {
                            LogUtils.d(TAG, "[onNormalLaunch] ");
                            if (null != launchListener) {
                                launchListener.onNormalLaunch();
                            }
                        }

                        // Cleared after either branch, but only when a listener exists; without
                        // one, both pending flags wait for a later check.
                        pendingNormalLaunch = false;
                    }
                }
            }
        }, 2 * 1000);
    }

    public static boolean isPrivilegeAvailable() {
        // Returns true only when the user service supports gameLaunchPrivilege and today's mark is
        // unset.
        boolean isSupportPrivilege = UserServiceManager.getInstance().isSupportMethod("gameLaunchPrivilege");

        if (isSupportPrivilege) {
            boolean privilegeUsed = ZeusCache.getInstance().getBoolean("ZEUS_PRIVILEGE_" + DateUtils.getDateOfYearMonthDay(System.currentTimeMillis()));

            if (!privilegeUsed) {
                return true;
            }
        }

        return false;
    }

    public static void launchGameCenter(Activity activity) {
        LogUtils.d(TAG, "[launchGameCenter] " + activity);

        if (null != activity) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("vivogame://game.vivo.com/openjump?j_type=1&pkgName=" + activity.getPackageName() + "&t_from=Privilege_" + activity.getPackageName()));
                intent.putExtra("privilege_start_uri", "game://" + activity.getPackageName());
                activity.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void checkStartFromGameCenter(Intent intent) {
        if (null != intent) {
            // Any non-null intent counts as a normal launch candidate; the game center test below
            // adds to it.
            pendingNormalLaunch = true;

            LogUtils.d(TAG, "[checkStartFromGameCenter] " + intent.getAction());
            LogUtils.d(TAG, "[checkStartFromGameCenter] " + intent.getStringExtra("fromPackage"));

            // Only the fromPackage extra decides a game center start; the data URI is only logged.
            if ("com.vivo.game".equals(intent.getStringExtra("fromPackage"))) {
                pendingGameCenterLaunch = true;

                Uri data = intent.getData();
                if (null != data) {
                    String scheme = data.getScheme();
                    String host = data.getHost();

                    LogUtils.d(TAG, "[checkStartFromGameCenter] scheme=" + scheme);
                    LogUtils.d(TAG, "[checkStartFromGameCenter] host=" + host);
                }

                gameCenterLaunch = true;
                // Only the game center path schedules a check here; a normal launch is reported
                // only when checkPrivilegeLaunch is called from elsewhere.
                checkPrivilegeLaunch();
            }
        }
    }

    public static void setLaunchListener(OnGameCenterLaunchListener listener) {
        launchListener = listener;
    }
}
