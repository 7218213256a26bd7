/*
 * Builds a fixed native ad view in code and puts it into a container supplied by the host,
 * reporting show, click and close to an INativeAdListener with AdPlatform.TEST. The constructor
 * lays out a full-size ad image, a close button at the top right and a logo at the bottom right.
 * show attaches that view and sets shown. The close button, hide and destroy all go through close,
 * which empties and hides the container and sends onAdClose only while shown is true. load and
 * isReady succeed at once, with no request made.
 */
package com.zeus.ads.api.adimpl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.DimensUtils;

/**
 * 默认原生广告
 */
public class DefaultNativeAd implements INativeAd {

    /**
     * Root of the ad, built once in the constructor and re-parented on each show. It is null after
     * destroy, so show must not be called after that.
     */
    private RelativeLayout adView;
    /**
     * save parent container reference
     */
    private ViewGroup container;
    private INativeAdListener listener;
    private String scene;
    /**
     * True from a show into a non-null container until the next close, so onAdClose fires at most
     * once per show.
     */
    private boolean shown;

    public DefaultNativeAd(Activity activity, String scene) {
        adView = new RelativeLayout(activity);

        // Drawables are looked up by name in the host app's package at runtime, so the app must
        // ship zeus_ads_default_ad_interstitial, zeus_ads_default_ad_close and
        // zeus_ads_default_ad_logo.
        ImageView adImage = new ImageView(activity);
        ImageView closeImage = new ImageView(activity);
        ImageView logoImage = new ImageView(activity);

        // 广告图片
        adImage.setImageResource(activity.getResources().getIdentifier(
                "zeus_ads_default_ad_interstitial", "drawable", activity.getPackageName()));
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        adView.addView(adImage, layoutParams);

        // 关闭图片
        closeImage.setImageResource(activity.getResources().getIdentifier(
                "zeus_ads_default_ad_close", "drawable", activity.getPackageName()));
        closeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams = new RelativeLayout.LayoutParams(
                DimensUtils.dip2px(activity, 30), DimensUtils.dip2px(activity, 30));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // Added after the ad image, so the RelativeLayout draws it on top. Its own click listener
        // takes its taps, so closing never also reports an ad click.
        adView.addView(closeImage, layoutParams);

        // 广告logo图片
        logoImage.setImageResource(activity.getResources().getIdentifier(
                "zeus_ads_default_ad_logo", "drawable", activity.getPackageName()));
        logoImage.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams = new RelativeLayout.LayoutParams(
                DimensUtils.dip2px(activity, 28), DimensUtils.dip2px(activity, 14));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adView.addView(logoImage, layoutParams);

        // Taps on the ad image and the logo reach this root listener, because plain ImageViews are
        // not clickable. The scene is read when the tap happens, so a later setAdScene or show
        // changes what is reported.
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(AdPlatform.TEST, DefaultNativeAd.this.scene);
                }
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void close() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
        if (shown) {
            shown = false;
            if (listener != null) {
                listener.onAdClose(AdPlatform.TEST, scene);
            }
        }
    }

    @Override
    public void destroy() {
        close();
        listener = null;
        adView = null;
        container = null;
    }

    @Override
    public void hide() {
        close();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void load(OnAdLoadListener listener) {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void setAdListener(INativeAdListener adListener) {
        this.listener = adListener;
    }

    @Override
    public void setAdScene(String scene) {
        this.scene = scene;
    }

    @Override
    public void show(Activity activity, ViewGroup container, String scene) {
        this.scene = scene;
        this.container = container;

        // With a null container nothing is attached and no onAdShow is sent.
        if (container != null) {
            container.removeAllViews();
            // A view that already has a parent cannot be added again, so adView is detached from
            // any earlier container first.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);

            adView.setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);

            shown = true;
            if (listener != null) {
                listener.onAdShow(AdPlatform.TEST, this.scene);
            }
        }
    }

}
