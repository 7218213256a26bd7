/*
 * Tells the game whether it came in through the game center privilege path or a normal launch.
 */
package com.zeus.user.api.privilege;

/**
 * 游戏中心特权启动回调
 */
public interface OnGameCenterLaunchListener {
    void onGameCenterLaunch(boolean fromGameCenter);

    void onNormalLaunch();
}
