/*
 * Callback the game registers to grant the reward for finishing real-name certification.
 */
package com.zeus.realname.api;

/**
 * 实名认证奖励回调，认证完成后只回调一次
 */
public interface OnRealNameCertificationRewardListener {

    void OnRealNameCertificationReward();
}
