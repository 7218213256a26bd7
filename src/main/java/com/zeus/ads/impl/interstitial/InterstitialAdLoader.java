/*
 * Loads a list of interstitial slots one at a time in the given order and reports once, via
 * LoaderCallback, the loaded slots, the failed slots and a newline-separated failure log. start
 * arms a 20-second overall timeout and starts the first queued task. Each result is recorded and
 * either starts the next task or, once the queue is empty, posts the report to the main thread.
 * Clearing callback after the first report keeps the timeout and the normal finish from both
 * delivering.
 */
package com.zeus.ads.impl.interstitial;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class InterstitialAdLoader {

    private static final String TAG = "com.zeus.ads.impl.interstitial.InterstitialAdLoader";

    private List<InterstitialAdInfo> adList = new ArrayList<>();
    private List<InterstitialAdInfo> loadedAds = new ArrayList<>();
    private List<InterstitialAdInfo> failedAds = new ArrayList<>();
    /**
     * poll removes a task when it starts, so a size of zero seen from a task callback means that
     * task was the last one.
     */
    private ConcurrentLinkedQueue<InterstitialAdLoadTask> pendingTasks = new ConcurrentLinkedQueue<>();
    private StringBuilder errorBuilder;
    private LoaderCallback callback;

    public interface LoaderCallback {
        void onLoadFinished(List<InterstitialAdInfo> loadedAds, List<InterstitialAdInfo> failedAds, String errorStr);
    }

    /**
     * The 20-second cap covers the whole list while each task may take 10 seconds, so with three
     * slots that all time out, the report comes from here with the third result still pending.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 8888) {
                LogUtils.e(TAG, "[InterstitialAdLoader loadTimeOut] ");
                if (callback != null) {
                    callback.onLoadFinished(loadedAds, failedAds, errorBuilder.toString());
                    callback = null;
                }
            }
        }
    };

    public InterstitialAdLoader(List<InterstitialAdInfo> adList, LoaderCallback callback) {
        LogUtils.d(TAG, "[create InterstitialAdLoader] " + adList);
        errorBuilder = new StringBuilder();
        this.callback = callback;
        this.adList.clear();
        if (adList != null && adList.size() > 0) {
            // Slots are kept in input order and none are filtered out, so a slot with a null
            // interstitial still gets a task that can only end by its timeout.
            this.adList.addAll(adList);

            pendingTasks.clear();
            for (InterstitialAdInfo adInfo : this.adList) {
                pendingTasks.offer(new InterstitialAdLoadTask(adInfo, new InterstitialAdLoadTask.LoadCallback() {
                    @Override
                    public void onLoadSuccess(InterstitialAdInfo info) {
                        loadedAds.add(info);
                        if (pendingTasks.size() == 0) {
                            // 加载任务已经全部完成
                            timeoutHandler.removeCallbacksAndMessages(null);
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (InterstitialAdLoader.this.callback != null) {
                                        InterstitialAdLoader.this.callback.onLoadFinished(loadedAds, failedAds, errorBuilder.toString());
                                        InterstitialAdLoader.this.callback = null;
                                    }
                                }
                            });
                        } else {
                            loadNext();
                        }
                    }

                    @Override
                    public void onLoadFailed(int code, String msg, InterstitialAdInfo info) {
                        // A missing info or platform is logged as null; a task created with null
                        // info reaches this line on start.
                        Object platform = (info != null && info.getAdPlatform() != null) ? info.getAdPlatform().getValue() : null;
                        LogUtils.e(TAG, "[" + platform + " interstitial ad failed] PlatCode=" + code + ",PlatMsg=" + msg);
                        // A failure with code 3 and message "no fill" on a slot whose platform
                        // value is p adds the line "[p,PlatCode=3,PlatMsg=no fill]".
                        errorBuilder.append("[").append(platform).append(",PlatCode=").append(code).append(",PlatMsg=").append(msg).append("]\n");
                        failedAds.add(info);
                        if (pendingTasks.size() == 0) {
                            // 加载任务已经全部完成
                            timeoutHandler.removeCallbacksAndMessages(null);
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (InterstitialAdLoader.this.callback != null) {
                                        InterstitialAdLoader.this.callback.onLoadFinished(loadedAds, failedAds, errorBuilder.toString());
                                        InterstitialAdLoader.this.callback = null;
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
     * Starts the next task or, with the queue empty, cancels the timeout and reports; the empty
     * branch is what finishes a loader built from a null or empty list.
     */
    private void loadNext() {
        InterstitialAdLoadTask task = pendingTasks.poll();
        if (task != null) {
            task.startLoad();
        } else {
            timeoutHandler.removeCallbacksAndMessages(null);
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (InterstitialAdLoader.this.callback != null) {
                        InterstitialAdLoader.this.callback.onLoadFinished(loadedAds, failedAds, errorBuilder.toString());
                        InterstitialAdLoader.this.callback = null;
                    }
                }
            });
        }
    }

    public void start() {
        // Loading begins only here; the timeout is posted first so its 20 seconds cover every
        // task.
        timeoutHandler.sendEmptyMessageDelayed(8888, 20000); //20秒超时
        loadNext();
    }
}
