package com.zeus.core.impl.base;

/**
 * Listener for the SDK events sent through ZeusEventManager (eventId with a short message).
 */
public interface OnZeusEventListener {

    /**
     * Runs on the thread that called ZeusEventManager.onEvent; no thread switch is made.
     */
    void onEvent(int eventId, String msg);
}
