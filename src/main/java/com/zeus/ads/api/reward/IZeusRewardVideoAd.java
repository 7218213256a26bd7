/*
 * Game-facing reward video; unlike the plugin side it loads from an activity and can load and show
 * in one call.
 */
package com.zeus.ads.api.reward;

import android.app.Activity;

/**
 * 对外的激励视频广告
 */
public interface IZeusRewardVideoAd {

    void setAdListener(IRewardVideoAdListener listener);

    boolean isReady();

    void load(Activity activity);

    void show(Activity activity, String scene);

    void loadAndShow(Activity activity, String scene);

    void destroy();
}
