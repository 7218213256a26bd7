/*
 * Hosts the splash ad full screen. onCreate makes this activity the shared SplashAd's listener and
 * shows the ad in a new FrameLayout. Each callback is passed on to the game's splash listener held
 * by ZeusAds, and onDestroy points SplashAd back at that listener. Error and close both finish the
 * activity, which leads to that hand-back.
 */
package com.zeus.ads.impl.api.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.splash.ISplashAdListener;
import com.zeus.ads.impl.splash.SplashAd;

/**
 * 开屏广告页面：在整屏容器中展示 EXTRA_SPLASH_SCENE 场景的开屏广告，事件转发给游戏的开屏回调，
 * 广告关闭或出错时关闭页面。
 */
public class ZeusSplashAdActivity extends Activity implements ISplashAdListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        String scene = getIntent().getStringExtra("EXTRA_SPLASH_SCENE");
        // The listener is set before show so callbacks raised during show reach this activity.
        SplashAd.getInstance().setAdListener(this);
        // The scene comes from the launching intent and is null when the extra is missing.
        SplashAd.getInstance().show(this, container, 0, scene);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面关闭后回调交还给游戏
        SplashAd.getInstance().setAdListener(ZeusAds.getInstance().getSplashAdListener());
    }

    @Override
    public void onAdLoaded() {
        // The game listener is looked up on every event rather than cached, and a null one just
        // drops the event.
        ISplashAdListener listener = ZeusAds.getInstance().getSplashAdListener();
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void onAdError(int code, String msg) {
        ISplashAdListener listener = ZeusAds.getInstance().getSplashAdListener();
        if (listener != null) {
            listener.onAdError(code, msg);
        }
        // Forwarding comes before finish so the game hears the error; finishing then runs
        // onDestroy, which restores the game listener.
        finish();
    }

    @Override
    public void onAdShow(AdPlatform adPlatform, String scene) {
        ISplashAdListener listener = ZeusAds.getInstance().getSplashAdListener();
        if (listener != null) {
            listener.onAdShow(adPlatform, scene);
        }
    }

    @Override
    public void onAdClick(AdPlatform adPlatform, String scene) {
        ISplashAdListener listener = ZeusAds.getInstance().getSplashAdListener();
        if (listener != null) {
            listener.onAdClick(adPlatform, scene);
        }
    }

    @Override
    public void onAdClose(AdPlatform adPlatform, String scene) {
        ISplashAdListener listener = ZeusAds.getInstance().getSplashAdListener();
        if (listener != null) {
            listener.onAdClose(adPlatform, scene);
        }
        // Same order as on error: the game gets the close first, then the page ends.
        finish();
    }
}
