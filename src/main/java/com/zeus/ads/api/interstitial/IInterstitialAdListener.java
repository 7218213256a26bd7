/*
 * Interstitial callbacks: the shared ad callbacks plus reward granted and reward failed.
 */
package com.zeus.ads.api.interstitial;

import com.zeus.ads.api.plugin.IAdListener;

/**
 * 插屏广告回调
 */
public interface IInterstitialAdListener extends IAdListener {

    void onAdReward();

    void onAdRewardFailed();
}
