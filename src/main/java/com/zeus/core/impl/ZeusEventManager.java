/*
 * Every event is logged first and then handed to whichever listener was set last; a later
 * setOnZeusEventListener replaces the earlier one, and while none is set (or null was set) events
 * are only logged.
 */
package com.zeus.core.impl;

import com.zeus.core.impl.base.OnZeusEventListener;
import com.zeus.log.api.LogUtils;

/**
 * Passes SDK events (1 exit, 2 auth success, 4/5 pay cancel/failed, 7 go to market, ...) to the
 * one registered listener.
 */
public class ZeusEventManager {
    private static final String TAG = "com.zeus.core.impl.ZeusEventManager";

    private OnZeusEventListener listener;

    private ZeusEventManager() {
    }

    public static ZeusEventManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setOnZeusEventListener(OnZeusEventListener listener) {
        this.listener = listener;
    }

    public void onEvent(int eventId, String msg) {
        LogUtils.d(TAG, "[zeus event] id=" + eventId + ",msg=" + msg);
        if (listener != null) {
            listener.onEvent(eventId, msg);
        }
    }

    private abstract static class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call, and the JVM runs that
         * once, so there is one instance.
         */
        static final ZeusEventManager INSTANCE = new ZeusEventManager();
    }
}
