/*
 * Loads a set of full-screen slots one after another and reports once, through LoaderCallback,
 * which slots loaded, which failed, and a text log of the failures. The constructor puts slots
 * with a full-screen video ad before those with an interstitial and queues one load task for each.
 * start arms a 20-second overall timeout and pulls the first task. Each result is added to
 * loadedAds or failedAds and then either pulls the next task or, when the queue is empty, posts
 * the final report to the main thread. The callback field is cleared on the first report, so the
 * timeout and the normal finish cannot both deliver.
 */
package com.zeus.ads.impl.fullscreen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FullScreenVideoAdLoader {

    private static final String TAG = "com.zeus.ads.impl.fullscreen.FullScreenVideoAdLoader";

    private List<FullScreenVideoAdInfo> adList = new ArrayList<>();
    private List<FullScreenVideoAdInfo> loadedAds = new ArrayList<>();
    private List<FullScreenVideoAdInfo> failedAds = new ArrayList<>();
    /**
     * Tasks are removed by poll as they start, so the size counts only tasks not yet started; it
     * reaches zero while the last task is still loading, which is how that task's callback knows
     * it is the final one.
     */
    private ConcurrentLinkedQueue<FullScreenVideoAdLoadTask> pendingTasks = new ConcurrentLinkedQueue<>();
    private StringBuilder errorBuilder;
    private LoaderCallback callback;

    public interface LoaderCallback {
        void onLoadFinished(List<FullScreenVideoAdInfo> loadedAds, List<FullScreenVideoAdInfo> failedAds, String errorStr);
    }

    /**
     * Fires after 20 seconds with whatever results have been gathered so far; each task has its
     * own 10-second timeout, so two tasks that each run to it already use the whole budget.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 8888) {
                LogUtils.e(TAG, "[FullScreenVideoAdLoader loadTimeOut] ");
                if (callback != null) {
                    callback.onLoadFinished(loadedAds, failedAds, errorBuilder.toString());
                    callback = null;
                }
            }
        }
    };

    public FullScreenVideoAdLoader(List<FullScreenVideoAdInfo> adList, LoaderCallback callback) {
        LogUtils.d(TAG, "[create FullScreenVideoAdLoader] " + adList);
        errorBuilder = new StringBuilder();
        this.callback = callback;
        this.adList.clear();
        // With a null or empty list no tasks are queued, and start goes straight to loadNext's
        // empty-queue branch, which reports two empty lists.
        if (adList != null && adList.size() > 0) {
            // 优先加载全屏视频
            for (FullScreenVideoAdInfo adInfo : adList) {
                IFullScreenVideoAd fullScreenVideoAd = adInfo.getFullScreenVideoAd();
                if (fullScreenVideoAd != null) {
                    this.adList.add(adInfo);
                }
            }

            // 次优加载插屏视频
            for (FullScreenVideoAdInfo adInfo : adList) {
                // For input A (video), B (interstitial), C (video) the load order is A, C, B. A
                // slot carrying both ads is added in both passes and gets two tasks; a slot with
                // neither ad is left out.
                IInterstitialAd interstitialAd = adInfo.getInterstitialAd();
                if (interstitialAd != null) {
                    this.adList.add(adInfo);
                }
            }

            pendingTasks.clear();
            for (FullScreenVideoAdInfo adInfo : this.adList) {
                pendingTasks.offer(new FullScreenVideoAdLoadTask(adInfo, new FullScreenVideoAdLoadTask.LoadCallback() {
                    @Override
                    public void onLoadSuccess(FullScreenVideoAdInfo info) {
                        loadedAds.add(info);
                        if (pendingTasks.size() == 0) {
                            // 加载任务已经全部完成
                            timeoutHandler.removeCallbacksAndMessages(null);
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (FullScreenVideoAdLoader.this.callback != null) {
                                        FullScreenVideoAdLoader.this.callback.onLoadFinished(loadedAds, failedAds, errorBuilder.toString());
                                        FullScreenVideoAdLoader.this.callback = null;
                                    }
                                }
                            });
                        } else {
                            loadNext();
                        }
                    }

                    @Override
                    public void onLoadFailed(int code, String msg, FullScreenVideoAdInfo info) {
                        // A missing info or platform is logged as null; a task created with null
                        // info reaches this line on start.
                        Object platform = (info != null && info.getAdPlatform() != null) ? info.getAdPlatform().getValue() : null;
                        LogUtils.e(TAG, "[" + platform + " fullscreen video ad failed] PlatCode=" + code + ",PlatMsg=" + msg);
                        // Each failure adds one line, for example "[null,PlatCode=-1,PlatMsg=info
                        // error]" for a task built with null info.
                        errorBuilder.append("[").append(platform).append(",PlatCode=").append(code).append(",PlatMsg=").append(msg).append("]\n");
                        failedAds.add(info);
                        if (pendingTasks.size() == 0) {
                            // 加载任务已经全部完成
                            timeoutHandler.removeCallbacksAndMessages(null);
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (FullScreenVideoAdLoader.this.callback != null) {
                                        FullScreenVideoAdLoader.this.callback.onLoadFinished(loadedAds, failedAds, errorBuilder.toString());
                                        FullScreenVideoAdLoader.this.callback = null;
                                    }
                                }
                            });
                        } else {
                            loadNext();
                        }
                    }
                }));
            }
        }
    }

    /**
     * Starts the next queued task, or with an empty queue cancels the overall timeout and delivers
     * the report; that empty branch is what finishes a loader built with no tasks.
     */
    private void loadNext() {
        FullScreenVideoAdLoadTask task = pendingTasks.poll();
        if (task != null) {
            task.startLoad();
        } else {
            timeoutHandler.removeCallbacksAndMessages(null);
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (FullScreenVideoAdLoader.this.callback != null) {
                        FullScreenVideoAdLoader.this.callback.onLoadFinished(loadedAds, failedAds, errorBuilder.toString());
                        FullScreenVideoAdLoader.this.callback = null;
                    }
                }
            });
        }
    }

    public void start() {
        // Loading begins only here; the timeout is posted before the first task so its 20 seconds
        // cover the whole run.
        timeoutHandler.sendEmptyMessageDelayed(8888, 20000); //20秒超时
        loadNext();
    }
}
