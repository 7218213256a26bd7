/*
 * Runs a list of native ad loads one after another and reports the successes and failures once.
 * The constructor wraps each info in a NativeAdLoadTask queued in pendingTasks. start() arms a
 * 20-second overall timeout and starts the first task. Each task's callback files its info into
 * successAds or failedAds, then starts the next task or, once the queue is empty, hands onFinished
 * to runOnMainThread. The listener is nulled after its first call, so the overall timeout and the
 * final result cannot both report.
 */
package com.zeus.ads.impl.nativead;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NativeAdLoader {
    private static final String TAG = "com.zeus.ads.impl.nativead.NativeAdLoader";
    private List adInfos = new ArrayList();
    private List successAds = new ArrayList();
    private List failedAds = new ArrayList();
    private LoaderCallback listener;
    /**
     * Holds the tasks not yet started; loadNext polls each one off before starting it.
     */
    private ConcurrentLinkedQueue<NativeAdLoadTask> pendingTasks = new ConcurrentLinkedQueue<>();
    /**
     * Collects one bracketed line per failure, in the order failures arrive.
     */
    private StringBuilder errorLog;
    //加载超时
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 8888 marks the overall timeout. It reports whatever the lists hold at that moment,
            // and tasks that finish later add to the lists without any second report.
            if (msg.what == 8888) {
                //广告任务超时
                LogUtils.e(TAG, "[NativeAdLoader loadTimeOut] ");
                if (listener != null) {
                    listener.onFinished(successAds, failedAds, errorLog.toString());
                    listener = null;
                }
            }
        }
    };

    /**
     * 构造函数
     *
     * @param adInfos  广告信息列表
     * @param listener 广告加载结果回调
     */
    public NativeAdLoader(List adInfos, LoaderCallback listener) {
        LogUtils.d(TAG, "[create NativeAdLoader] " + adInfos);
        errorLog = new StringBuilder();
        this.listener = listener;
        // With a null or empty list no tasks are built, so start() reaches loadNext with an empty
        // queue and reports two empty lists and an empty log.
        if (adInfos != null && adInfos.size() > 0) {
            this.adInfos.addAll(adInfos);
            pendingTasks.clear();
            // Every element must be a NativeAdInfo or null; any other type makes this cast throw
            // ClassCastException. A null element yields a task that fails as soon as it starts.
            for (NativeAdInfo info : (List<NativeAdInfo>) this.adInfos) {
                pendingTasks.offer(new NativeAdLoadTask(info, new NativeAdLoadTask.TaskCallback() {
                    @Override
                    public void onLoaded(NativeAdInfo info) {
                        successAds.add(info);
                        // The current task was polled before it started, so an empty queue means
                        // it was the last one.
                        if (pendingTasks.size() == 0) {
                            timeoutHandler.removeCallbacksAndMessages(null);
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                public void run() {
                                    // Checking the listener inside the runnable keeps the report
                                    // to one call even if the overall timeout has already fired.
                                    if (NativeAdLoader.this.listener != null) {
                                        NativeAdLoader.this.listener.onFinished(successAds, failedAds, errorLog.toString());
                                        NativeAdLoader.this.listener = null;
                                    }
                                }
                            });
                        } else {
                            loadNext();
                        }
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg, NativeAdInfo info) {
                        // A missing info or platform is logged as null; a task created with null
                        // info reaches this line on start.
                        Object platform = (info != null && info.getAdPlatform() != null) ? info.getAdPlatform().getValue() : null;
                        LogUtils.e(TAG, "[" + platform + " native ad failed] PlatCode=" + errCode + ",PlatMsg=" + errMsg);
                        // For platform value P, code 3 and message "no fill", this appends
                        // "[P,PlatCode=3,PlatMsg=no fill]" and a newline.
                        errorLog.append("[").append(platform).append(",PlatCode=").append(errCode).append(",PlatMsg=").append(errMsg).append("]").append("\n");
                        failedAds.add(info);
                        if (pendingTasks.size() == 0) {
                            timeoutHandler.removeCallbacksAndMessages(null);
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                public void run() {
                                    if (NativeAdLoader.this.listener != null) {
                                        NativeAdLoader.this.listener.onFinished(successAds, failedAds, errorLog.toString());
                                        NativeAdLoader.this.listener = null;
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
     * Runs only one task at a time: the next is started from the previous task's callback. The
     * empty branch is reached only when start() finds no tasks, because the callbacks report
     * directly once the queue is empty.
     */
    private void loadNext() {
        NativeAdLoadTask task = pendingTasks.poll();
        if (task != null) {
            task.start();
        } else {
            timeoutHandler.removeCallbacksAndMessages(null);
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                public void run() {
                    if (NativeAdLoader.this.listener != null) {
                        NativeAdLoader.this.listener.onFinished(successAds, failedAds, errorLog.toString());
                        NativeAdLoader.this.listener = null;
                    }
                }
            });
        }
    }

    /**
     * 开始加载广告
     */
    public void start() {
        // 20 * 1000 ms is 20 seconds for the whole list, while each task has its own 10 s. For
        // example, three ads that never answer fail at 10 s and 20 s, and the overall timeout
        // reports at about 20 s before the third one ends.
        timeoutHandler.sendEmptyMessageDelayed(8888, 20 * 1000);
        loadNext();
    }

    /**
     * 广告加载结果回调
     */
    public interface LoaderCallback {
        /**
         * 广告加载完成回调
         *
         * @param successAds 加载成功的广告列表
         * @param failedAds  加载失败的广告列表
         * @param errorLog   广告加载错误日志
         */
        void onFinished(List<NativeAdInfo> successAds, List<NativeAdInfo> failedAds, String errorLog);
    }
}
