package com.zeus.core.impl.postauth;

import android.app.Activity;

import com.zeus.core.impl.notification.NotificationLoader;
import com.zeus.log.api.LogUtils;

/**
 * 授权登录完成后的处理
 */
public abstract class PostAuthHelper {

    private static final String TAG = PostAuthHelper.class.getName();

    /**
     * Called once login, the update check and real-name certification are through: the game's
     * messages are loaded and shown on the game activity.
     */
    public static void onAuthFinished(Activity activity) {
        LogUtils.d(TAG, "[onAuthFinished] " + activity);
        // A null activity is only logged, and no messages are loaded.
        if (activity != null) {
            NotificationLoader.loadAndShow(activity);
        }
    }
}
