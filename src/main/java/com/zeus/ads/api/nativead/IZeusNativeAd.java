/*
 * Public native ad contract. show and loadAndShow each come in two forms: one that shows into a
 * given container, and one that takes a position and size as x, y, width and height.
 */
package com.zeus.ads.api.nativead;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 对外的原生广告
 */
public interface IZeusNativeAd {

    void setAdListener(INativeAdListener listener);

    boolean isReady();

    void load(Activity activity);

    void show(Activity activity, ViewGroup adContainer, String scene);

    void show(Activity activity, String scene, int x, int y, int width, int height);

    void loadAndShow(Activity activity, ViewGroup adContainer, String scene);

    void loadAndShow(Activity activity, String scene, int x, int y, int width, int height);

    void hide();

    void destroy();
}
