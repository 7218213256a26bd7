/*
 * Loads a list of reward video slots one at a time, in list order, and reports the loaded slots,
 * the failed slots and an error text once. Each slot gets a RewardVideoLoadTask whose callback
 * records the result and then starts the next queued task. When the queue is empty after a result,
 * or a 20-second overall timeout fires, the owner's callback runs. All three result collections
 * are shared between the task callbacks and the timeout handler.
 */
package com.zeus.ads.impl.reward;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * @Desc 激励视频广告加载器
 */
public class RewardVideoLoader {

    private static final String TAG = "com.zeus.ads.impl.reward.RewardVideoLoader";

    /**
     * Nulled after onFinished on every finishing path, including the timeout, so the owner hears
     * at most once.
     */
    private LoadCallback callback;

    /**
     * Holds only the slots that have an ad; loadedSlots and failedSlots are filled in the order
     * results arrive.
     */
    private List<RewardVideoSlot> slots = new ArrayList<>();
    private List<RewardVideoSlot> loadedSlots = new ArrayList<>();
    private List<RewardVideoSlot> failedSlots = new ArrayList<>();

    /**
     * loadNext polls a task before starting it, so an empty queue inside a task callback means the
     * task that just finished was the last one.
     */
    private ConcurrentLinkedQueue<RewardVideoLoadTask> loadQueue = new ConcurrentLinkedQueue<>();
    /**
     * Grows by one bracketed line per failed slot and is passed as a string to onFinished.
     */
    private final StringBuilder errorLog;

    public RewardVideoLoader(List<RewardVideoSlot> slotList, LoadCallback callback) {
        LogUtils.d(TAG, "[create RewardVideoAdLoader] " + slotList);
        errorLog = new StringBuilder();
        this.callback = callback;
        slots.clear();
        // With a null or empty list the queue stays empty, and load() finishes at once with two
        // empty lists and an empty log.
        if (slotList != null && slotList.size() > 0) {
            for (RewardVideoSlot slot : slotList) {
                // Slots with no ad are dropped here and appear in neither result list.
                if (slot.getRewardVideoAd() != null) {
                    slots.add(slot);
                }
            }
            loadQueue.clear();
            for (RewardVideoSlot slot : slots) {
                loadQueue.offer(new RewardVideoLoadTask(slot, new RewardVideoLoadTask.Callback() {

                    @Override
                    public void onLoadSuccess(RewardVideoSlot info) {
                        loadedSlots.add(info);
                        // Example with three slots: after the third task is polled the queue size
                        // is 0, so the third result finishes the run instead of calling loadNext.
                        if (loadQueue.size() == 0) {
                            // timeoutHandler is declared after the constructor, but field
                            // initializers run before the constructor body, so it is already set
                            // here.
                            timeoutHandler.removeCallbacksAndMessages(null);
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (RewardVideoLoader.this.callback != null) {
                                        RewardVideoLoader.this.callback.onFinished(loadedSlots, failedSlots, errorLog.toString());
                                        RewardVideoLoader.this.callback = null;
                                    }
                                }
                            });
                        } else {
                            loadNext();
                        }
                    }

                    @Override
                    public void onLoadFailed(int code, String msg, RewardVideoSlot info) {
                        LogUtils.e(TAG, "[" + info.getPlatform().getValue() + " video ad failed] PlatCode=" + code + ",PlatMsg=" + msg);
                        // One entry per failure, for example "[<platform
                        // value>,PlatCode=3,PlatMsg=no fill]" followed by a newline.
                        errorLog.append("[").append(info.getPlatform().getValue()).append(",PlatCode=").append(code)
                                .append(",PlatMsg=").append(msg).append("]\n");
                        failedSlots.add(info);
                        if (loadQueue.size() == 0) {
                            timeoutHandler.removeCallbacksAndMessages(null);
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (RewardVideoLoader.this.callback != null) {
                                        RewardVideoLoader.this.callback.onFinished(loadedSlots, failedSlots, errorLog.toString());
                                        RewardVideoLoader.this.callback = null;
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

    //加载下一个
    private void loadNext() {
        //队列中取出一个task
        RewardVideoLoadTask task = loadQueue.poll();
        // A null task is only reached when load() runs with an empty queue, because the task
        // callbacks call loadNext only while tasks remain.
        if (task != null) {
            task.load();
            return;
        }
        timeoutHandler.removeCallbacksAndMessages(null);
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinished(loadedSlots, failedSlots, errorLog.toString());
                    callback = null;
                }
            }
        });
    }

    /**
     * The 20 s limit covers the whole sequence and runs alongside each task's own 10 s timeout.
     */
    public void load() {
        //开始顺序加载
        //开启20s超时
        timeoutHandler.sendEmptyMessageDelayed(8888, 20000);
        loadNext();
    }

    public interface LoadCallback {
        void onFinished(List<RewardVideoSlot> loaded, List<RewardVideoSlot> failed, String errorLog);
    }

    //加载的总超时提交
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Reports whatever has finished so far. Tasks still running or queued keep going, but
            // with the callback now null their results are never reported.
            if (msg.what == 8888) {
                LogUtils.e(TAG, "[RewardVideoAdLoader loadTimeOut] ");
                if (callback != null) {
                    callback.onFinished(loadedSlots, failedSlots, errorLog.toString());
                    callback = null;
                }
            }
        }
    };
}
