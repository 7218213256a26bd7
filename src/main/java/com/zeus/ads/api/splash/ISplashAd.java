/*
 * Splash ad that shows into a given container, with a timeout and scene, and reports to its
 * listener.
 */
package com.zeus.ads.api.splash;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 开屏广告
 */
public interface ISplashAd {

    void setAdListener(ISplashAdListener listener);

    void show(Activity activity, ViewGroup container, int timeout, String scene);

    void destroy();
}
