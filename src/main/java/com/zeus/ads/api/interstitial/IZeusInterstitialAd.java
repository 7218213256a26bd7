/*
 * Public interstitial contract; its listener is the plain IAdListener, so the reward callbacks of
 * IInterstitialAdListener are not declared on it.
 */
package com.zeus.ads.api.interstitial;

import android.app.Activity;

import com.zeus.ads.api.plugin.IAdListener;

/**
 * 对外的插屏广告
 */
public interface IZeusInterstitialAd {

    void setAdListener(IAdListener listener);

    boolean isReady();

    void load(Activity activity);

    void show(Activity activity, String scene);

    void loadAndShow(Activity activity, String scene);

    void destroy();
}
