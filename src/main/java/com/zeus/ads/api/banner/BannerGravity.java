/*
 * Screen edge a banner is shown on, passed to IZeusBannerAd.show.
 */
package com.zeus.ads.api.banner;

/**
 * banner广告位置
 */
public enum BannerGravity {
    TOP,
    BOTTOM
}
