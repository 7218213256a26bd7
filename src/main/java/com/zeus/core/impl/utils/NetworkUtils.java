/*
 * Answers network questions from the ConnectivityManager's active network and runs a watch that
 * warns when there is no network. startNetCheckTimer starts a single Timer whose task checks
 * availability every NET_CHECK_PERIOD and, when there is no network, posts showNetErrorDialog to
 * ZeusSDK.runOnMainThread. cancelNetCheckTimer stops the timer so that a later start makes a new
 * one. The dialog is kept in netErrorDialog, which is only touched inside runnables given to
 * runOnMainThread. The timer field is guarded by the class lock through the two synchronized
 * methods.
 */
package com.zeus.core.impl.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.ui.dialog.ZeusNetErrorDialog;
import com.zeus.log.api.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public abstract class NetworkUtils {
    private static final String TAG = "com.zeus.core.impl.utils.NetworkUtils";

    /**
     * The net check runs every 10 s after the privacy policy is agreed.
     */
    private static final long NET_CHECK_PERIOD = 10 * 1000L;

    /**
     * Set and cleared only by startNetCheckTimer and cancelNetCheckTimer, both synchronized, so a
     * start and a cancel never interleave.
     */
    private static Timer netCheckTimer;
    private static ZeusNetErrorDialog netErrorDialog;

    /**
     * Shared lookup for the three network queries below. A null context or a missing
     * ConnectivityManager gives null, which each caller treats as no network.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Whether there is an active network that is available.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    /**
     * Whether the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "MOBILE", "none" (as DownloadHelper reads it) or the name of another connection type.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is available but not yet connected is also reported as "none", since only
        // a connected network gets a type.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        // Other connected types are reported by the name NetworkInfo gives them.
        return info.getTypeName();
    }

    /**
     * The SIM's operator code (MCC+MNC, e.g. "46000"), or "" without a SIM.
     */
    public static String getOperatorType(Context context) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }

    public static void toWirelessSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; an
        // Activity opens the settings page in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "[open wireless settings failed] ", e);
        }
    }

    /**
     * Checks the network periodically and shows the net error dialog on the game activity while
     * there is none; NetworkMonitor hides it when the network is back.
     */
    public static synchronized void startNetCheckTimer() {
        // A second start while the timer runs is ignored, so at most one check task exists.
        if (netCheckTimer != null) {
            return;
        }
        netCheckTimer = new Timer();
        // The first check runs after NET_CHECK_PERIOD and then every NET_CHECK_PERIOD (10 000 ms).
        // It runs on the Timer's own thread, which is why the dialog work is posted to the main
        // thread below.
        netCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isNetworkAvailable(ZeusSDK.getInstance().getContext())) {
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showNetErrorDialog();
                        }
                    });
                }
            }
        }, NET_CHECK_PERIOD, NET_CHECK_PERIOD);
    }

    public static synchronized void cancelNetCheckTimer() {
        if (netCheckTimer != null) {
            netCheckTimer.cancel();
            // A cancelled Timer cannot be scheduled again, so the field is cleared and
            // startNetCheckTimer makes a fresh one.
            netCheckTimer = null;
        }
    }

    private static void showNetErrorDialog() {
        Activity activity = ZeusPlatform.getInstance().getActivity();
        // With no live game activity to attach a dialog to, this tick is skipped; the next tick
        // tries again while the network stays down.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // A dialog already on screen is kept, so checks every 10 s do not stack dialogs.
        if (netErrorDialog != null && netErrorDialog.isShowing()) {
            return;
        }
        LogUtils.d(TAG, "[show net error dialog] ");
        netErrorDialog = new ZeusNetErrorDialog(activity);
        netErrorDialog.show();
    }

    public static void hideNetErrorDialog() {
        // Posted to the same thread that creates the dialog, so show and hide never race on
        // netErrorDialog.
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (netErrorDialog != null) {
                    if (netErrorDialog.isShowing()) {
                        netErrorDialog.dismiss();
                    }
                    // Cleared even when it was not showing, so the next outage builds a new dialog
                    // on whatever activity is current then.
                    netErrorDialog = null;
                }
            }
        });
    }
}
