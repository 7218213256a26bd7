package com.zeus.core.api.base;

/**
 * Told when the game is about to exit, before the SDK tears down.
 */
public interface OnGameExitListener {

    /**
     * Takes nothing and returns nothing, so the exit cannot be cancelled here.
     */
    void onGameExit();
}
