/*
 * Public banner contract, where placement is given as a BannerGravity rather than a container.
 */
package com.zeus.ads.api.banner;

import android.app.Activity;

/**
 * 对外的banner广告
 */
public interface IZeusBannerAd {

    void setAdListener(IBannerAdListener listener);

    void show(Activity activity, BannerGravity bannerGravity, String scene);

    void hide();

    void destroy();
}
