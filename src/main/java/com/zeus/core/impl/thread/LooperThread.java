/*
 * Owns one HandlerThread named "zeus-core" that supplies a background Looper. start does nothing
 * while that thread is alive, and quit drops it so a later start can create a new one.
 */
package com.zeus.core.impl.thread;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * 封装looper
 */
public class LooperThread {
    private HandlerThread handlerThread;

    public void start() {
        if (null != handlerThread && handlerThread.isAlive()) {
            return;
        }
        handlerThread = new HandlerThread("zeus-core");
        handlerThread.start();
    }

    public void quit() {
        if (null != handlerThread) {
            try {
                // quitSafely lets messages already due run before the looper stops and drops later
                // ones.
                handlerThread.quitSafely();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        handlerThread = null;
    }

    public Looper getLooper() {
        if (null != handlerThread) {
            // HandlerThread.getLooper waits until the started thread has prepared its looper.
            return handlerThread.getLooper();
        }
        return null;
    }
}
