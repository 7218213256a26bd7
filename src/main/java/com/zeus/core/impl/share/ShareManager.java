/*
 * Opens the system share chooser for a text and calls a reward callback once the user seems to
 * have left for a share target and returned. share sets the sharing flag and stores the callback.
 * The lifecycle listener, registered when the singleton is built, marks paused if an activity
 * pauses during sharing. A check 4 seconds after share turns paused into a pending reward. The
 * next resume then fires the callback on the main thread 1 second later and clears it.
 */
package com.zeus.core.impl.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zeus.core.api.base.OnRewardCallback;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.log.api.LogUtils;

public class ShareManager {

    private static final String TAG = "com.zeus.core.impl.share.ShareManager";
    private static ShareManager instance;
    private boolean paused = false;
    private boolean sharing = false;
    /**
     * Set only by the 4-second check. If the user resumes before that check, onResume clears
     * paused and the check finds nothing, so no reward follows.
     */
    private boolean rewardPending = false;
    /**
     * Each share call overwrites this, so only the latest callback can be rewarded. It is nulled
     * after firing, so one share rewards at most once.
     */
    private OnRewardCallback rewardCallback;

    private ShareManager() {
        registerLifecycleListener();
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    private void registerLifecycleListener() {
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onPause() {
                if (sharing) {
                    paused = true;
                }
            }

            @Override
            public void onResume() {
                // Any resume ends the share session, whether or not a pause happened.
                sharing = false;
                paused = false;
                if (rewardPending) {
                    rewardPending = false;
                    // The reward runs 1000 ms after the resume, and onReward receives null.
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rewardCallback != null) {
                                rewardCallback.onReward(null);
                                rewardCallback = null;
                            }
                            LogUtils.d(TAG, "[share reward] ");
                        }
                    }, 1000);
                }
            }
        });
    }

    public void share(String info, OnRewardCallback callback) {
        Context context = ZeusSDK.getInstance().getContext();
        // With no context or empty text the method returns silently, and the callback is never
        // stored or called.
        if (context == null || TextUtils.isEmpty(info)) {
            return;
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, info);
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, "分享到：");

        // When nothing can handle the chooser the method returns before storing the callback, so
        // this call can never reward.
        if (shareIntent.resolveActivity(context.getPackageManager()) == null) {
            return;
        }
        sharing = true;
        rewardCallback = callback;
        LogUtils.d(TAG, "[to share] ");
        // If the app was left for the share target, reward on the next resume
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    rewardPending = true;
                }
            }
        }, 4000);
        try {
            // This flag is required when the context is not an Activity. A failed start is only
            // logged, and sharing stays true until the next resume.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
