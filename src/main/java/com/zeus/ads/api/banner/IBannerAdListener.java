package com.zeus.ads.api.banner;

import com.zeus.ads.api.plugin.IAdListener;

/**
 * banner广告回调
 */
public interface IBannerAdListener extends IAdListener {
}
