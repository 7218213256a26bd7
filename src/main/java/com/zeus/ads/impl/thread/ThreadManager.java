/*
 * A process-wide singleton that owns one background WorkThread and a Handler bound to its Looper,
 * so callers can queue Runnables off the main thread. start must run before post or postDelayed;
 * until then, and after stop, tasks are silently dropped.
 */
package com.zeus.ads.impl.thread;

import android.os.Handler;

public class ThreadManager {

    private Handler handler;
    private WorkThread worker;

    private static ThreadManager instance;

    private ThreadManager() {}

    /**
     * Double-checked locking creates the instance once even when the first calls arrive
     * concurrently.
     */
    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    public void post(Runnable r) {
        if (handler != null && isWorkerAlive()) {
            handler.post(r);
        }
    }

    public void start() {
        worker = new WorkThread();
        worker.start();
        // HandlerThread.getLooper waits until the worker's Looper is prepared, so the Handler is
        // bound to a live queue.
        handler = new Handler(worker.getLooper());
    }

    public boolean isWorkerAlive() {
        return worker != null && worker.isRunning();
    }

    public void postDelayed(Runnable r, long delay) {
        if (handler != null && isWorkerAlive()) {
            handler.postDelayed(r, delay);
        }
    }

    public void stop() {
        if (handler != null) {
            // Pending tasks are discarded before the thread quits. The Handler is kept, but
            // isWorkerAlive turns false, which blocks later posts until start runs again.
            handler.removeCallbacksAndMessages(null);
        }
        if (worker != null) {
            worker.stop();
        }
    }

}
