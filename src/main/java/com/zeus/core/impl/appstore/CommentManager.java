/*
 * Runs a comment-for-reward flow. showCommentDialog posts a dialog task, an accepted dialog calls
 * jumpToMarket, and a lifecycle listener decides whether the user stayed away long enough to earn
 * the reward. The flags below are shared between a delayed check and the lifecycle callbacks, and
 * they only work in that order of events.
 */
package com.zeus.core.impl.appstore;

import android.app.Activity;

import com.zeus.core.api.base.OnRewardCallback;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusEventManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.log.api.LogUtils;

public class CommentManager {

    public final static String TAG = "com.zeus.core.impl.appstore.CommentManager";
    private static CommentManager instance = null;
    private OnRewardCallback rewardCallback;
    /**
     * Set on pause only while a store jump is pending; cleared on every resume.
     */
    private boolean paused = false;
    private boolean awaitingMarketReturn = false; // 跳转商店等待返回标记
    private boolean pendingReward = false; // 待领奖标记
    boolean dialogShowing = false; // 对话框显示标记

    public static CommentManager getInstance() {
        if (instance == null) {
            synchronized (CommentManager.class) {
                if (instance == null) {
                    instance = new CommentManager();
                }
            }
        }
        return instance;
    }

    private CommentManager() {
        registerLifecycleListener();
    }

    private void registerLifecycleListener() {
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onPause() {
                if (awaitingMarketReturn) {
                    paused = true;
                }
            }

            @Override
            public void onResume() {
                // Every resume ends the wait. If the user jumps, pauses and comes back at 3 s, the
                // check at 6 s sees paused false and no reward is given. If the user is still away
                // at 6 s, pendingReward is set, and this resume delivers the reward 1 s later,
                // dropping the callback so it fires once.
                paused = false;
                awaitingMarketReturn = false;
                if (pendingReward) {
                    pendingReward = false;
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rewardCallback != null) {
                                rewardCallback.onReward(null);
                                rewardCallback = null;
                            }
                            LogUtils.d(TAG, "[comment reward] ");
                        }
                    }, 1000L);
                }
            }
        });
    }

    public void showCommentDialog(Activity activity, OnRewardCallback callback) {
        LogUtils.d(TAG, "[showCommentDialog] ");
        if (activity == null) {
            LogUtils.e(TAG, "activity is null");
            return;
        }
        // Nothing is shown unless the stored "showMarketgift" flag is true.
        if (ZeusStorageManager.getInstance().getBoolean("showMarketgift")) {
            ZeusSDK.getInstance().runOnMainThread(new CommentDialogTask(this, activity, callback));
        }
    }

    public void jumpToMarket(OnRewardCallback callback) {
        awaitingMarketReturn = true;
        rewardCallback = callback;
        LogUtils.d(TAG, "[Jump to channel app store] ");
        // Runs 6 s after the jump. Being still paused then marks the reward pending for the next
        // resume.
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    pendingReward = true;
                }
            }
        }, 6000L);
        ZeusEventManager.getInstance().onEvent(7, "gotoMarket");
        // The SDK's isYunbu flag is passed as isGotoAppStoreEnabled.
        AppStoreLauncher.launchAppStore(AppUtils.getAppName(ZeusSDK.getInstance().getContext()), ZeusSDK.getInstance().getContext().getPackageName(), ZeusSDK.getInstance().getChannelName(), ZeusSDK.getInstance().isYunbu());
    }
}
