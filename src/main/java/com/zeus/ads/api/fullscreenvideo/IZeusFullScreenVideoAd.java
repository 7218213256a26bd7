/*
 * Public full-screen video contract; load takes an activity, and loadAndShow loads and shows for
 * one scene.
 */
package com.zeus.ads.api.fullscreenvideo;

import android.app.Activity;

/**
 * 对外的全屏视频广告
 */
public interface IZeusFullScreenVideoAd {

    void setAdListener(IFullScreenVideoAdListener listener);

    boolean isReady();

    void load(Activity activity);

    void show(Activity activity, String scene);

    void loadAndShow(Activity activity, String scene);

    void destroy();
}
