package com.zeus.core.api.base;

/**
 * Called when a rewarded action (comment, share) is done and the game may grant its reward.
 */
public interface OnRewardCallback {

    /**
     * Only rewardInfo is passed. Granting the reward is left to the game.
     */
    void onReward(String rewardInfo);
}
