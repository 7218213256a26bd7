/*
 * Static helpers for the user center: show3 opens UserCenterDialog on the main thread and logs it,
 * getUserIdText builds the ID label that dialog displays, and two methods toggle and reflect the
 * stored personalization flag. togglePersonalized only flips the cached value, so
 * updatePersonalizedIcon must run afterwards to refresh the icon and tell the services and ad
 * plug-ins.
 */
package com.zeus.core.impl.panel;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.zeus.ads.impl.plugin.AdPluginManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.core.impl.storage.ZeusStorageManager;

public abstract class UserCenterHelper {

    /**
     * A null activity is ignored silently. Otherwise the dialog is built in landscape mode on the
     * main thread, and the show_user_center event is logged right after show.
     */
    public static void show3(final Activity activity) {
        if (activity != null) {
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    UserCenterDialog dialog = new UserCenterDialog(activity, true);
                    dialog.show();
                    AnalyticsManager.getInstance().onSdkEvent("show_user_center");
                }
            });
        }
    }

    /**
     * Flips close_personalized in ZeusCache. An unset flag reads as false here, so the first call
     * stores true. Nothing is notified until updatePersonalizedIcon runs.
     */
    public static void togglePersonalized() {
        boolean personalized = ZeusCache.getInstance().getBoolean("close_personalized");
        ZeusCache.getInstance().saveBoolean("close_personalized", !personalized);
    }

    /**
     * The stored flag means personalization is closed, so true shows the off icon and the services
     * and ad plug-ins are told the inverse. Those calls are skipped entirely when the view or SDK
     * context is null.
     */
    public static void updatePersonalizedIcon(ImageView imageView) {
        Context context = ZeusSDK.getInstance().getContext();
        if (imageView != null && context != null) {
            boolean personalized = ZeusCache.getInstance().getBoolean("close_personalized");
            if (personalized) {
                imageView.setImageResource(context.getResources().getIdentifier("zeus_ic_switch_close", "drawable", context.getPackageName()));
            } else {
                imageView.setImageResource(context.getResources().getIdentifier("zeus_ic_switch_open", "drawable", context.getPackageName()));
            }
            ServiceManager.getInstance().personalizedSwitch(!personalized);
            AdPluginManager.getInstance().notifyPersonalizedSwitch(!personalized);
        }
    }

    /**
     * Appends the app user ID, then "(channel name)" when channelsign is set. For example, ID
     * 10086 with channel demo gives "10086(demo)", or "10086" when the flag is off.
     */
    public static String getUserIdText() {
        boolean channelsign = ZeusStorageManager.getInstance().getBoolean("channelsign");
        StringBuilder builder = new StringBuilder();
        builder.append(ZeusSDK.getInstance().getAppUserId());
        if (channelsign) {
            builder.append("(");
            builder.append(ZeusSDK.getInstance().getChannelName());
            builder.append(")");
        }
        return builder.toString();
    }
}
