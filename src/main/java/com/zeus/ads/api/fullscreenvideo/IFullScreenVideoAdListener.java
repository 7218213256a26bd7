/*
 * Full-screen video callbacks: the shared ad callbacks plus video start and finish.
 */
package com.zeus.ads.api.fullscreenvideo;

import com.zeus.ads.api.plugin.IAdListener;

/**
 * 全屏视频广告回调
 */
public interface IFullScreenVideoAdListener extends IAdListener {

    void onVideoPlayStart();

    void onVideoPlayFinish();
}
