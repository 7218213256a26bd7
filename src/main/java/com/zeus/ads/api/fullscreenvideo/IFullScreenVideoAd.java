/*
 * Full-screen video contract a plugin implements; load reports to an OnAdLoadListener, and show
 * takes the scene.
 */
package com.zeus.ads.api.fullscreenvideo;

import android.app.Activity;

import com.zeus.ads.api.plugin.OnAdLoadListener;

/**
 * 插件的全屏视频广告
 */
public interface IFullScreenVideoAd {

    void setAdListener(IFullScreenVideoAdListener listener);

    void setAdScene(String scene);

    boolean isReady();

    void load(OnAdLoadListener listener);

    void show(Activity activity, String scene);

    void destroy();
}
