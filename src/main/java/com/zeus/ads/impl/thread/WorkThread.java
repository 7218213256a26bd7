/*
 * Wraps a named HandlerThread that can be started, queried and stopped. start reuses a live
 * thread, and stop quits it and drops the reference so a later start creates a new one.
 */
package com.zeus.ads.impl.thread;

import android.os.HandlerThread;
import android.os.Looper;

public class WorkThread {

    private HandlerThread thread;

    public Looper getLooper() {
        return thread != null ? thread.getLooper() : null;
    }

    public boolean isRunning() {
        return thread != null && thread.isAlive();
    }

    public void start() {
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("zeus-ads-thread");
            thread.start();
        }
    }

    public void stop() {
        if (thread != null) {
            try {
                // quitSafely lets messages that are already due run before the Looper ends; the
                // field is cleared afterwards even if quitting threw.
                thread.quitSafely();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        thread = null;
    }

}
