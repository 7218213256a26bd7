/*
 * Process-wide singleton that runs Runnables on the LooperThread's background looper through a
 * Handler. init must come before post or postDelayed, since both drop work silently when there is
 * no handler. init does nothing while a thread exists. release quits the thread and clears pending
 * callbacks so a later init can start over.
 */
package com.zeus.core.impl.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程调度
 */
public class ThreadDispatcher {
    private LooperThread looperThread;
    private Handler handler;

    private ThreadDispatcher() {
    }

    public Looper getLooper() {
        return null != looperThread ? looperThread.getLooper() : null;
    }

    public void post(Runnable runnable) {
        if (null != handler) {
            handler.post(runnable);
        }
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        if (null != handler) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    public void init() {
        if (null != looperThread) {
            return;
        }
        looperThread = new LooperThread();
        looperThread.start();

        Looper looper = getLooper();

        // Without a looper no handler is made, and posting stays a no-op.
        if (null != looper) {
            handler = new Handler(looper);
        }
    }

    public void release() {
        if (null != looperThread) {
            looperThread.quit();
            looperThread = null;
        }

        if (null != handler) {
            // Passing null removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public static ThreadDispatcher getInstance() {
        return ThreadDispatcher.SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance call, and class initialisation creates
     * the instance exactly once.
     */
    private static abstract class SingletonHolder {
        static final ThreadDispatcher INSTANCE = new ThreadDispatcher();
    }
}
