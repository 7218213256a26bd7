/*
 * Callbacks for one ad's load result and its show, click and close events, each event carrying the
 * platform and scene.
 */
package com.zeus.ads.api.plugin;

/**
 * 广告回调
 */
public interface IAdListener {

    void onAdLoaded();

    void onAdError(int code, String msg);

    void onAdShow(AdPlatform adPlatform, String scene);

    void onAdClick(AdPlatform adPlatform, String scene);

    void onAdClose(AdPlatform adPlatform, String scene);
}
