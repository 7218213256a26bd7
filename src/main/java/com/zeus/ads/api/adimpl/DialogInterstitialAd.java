/*
 * Shows a fixed interstitial ad inside a dialog. The constructor lays out a full-size ad image, a
 * close button at the top right and a logo at the bottom right, then wraps that layout in a
 * BaseDialog. show makes the layout visible, opens the dialog and sends onAdShow. The close button
 * and destroy go through close, which hides the layout, dismisses the dialog and sends onAdClose
 * once per show. Events carry AdPlatform.TEST and the current scene, and load and isReady succeed
 * at once.
 */
package com.zeus.ads.api.adimpl;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.ui.dialog.BaseDialog;
import com.zeus.ads.api.utils.DimensUtils;

/**
 * 对话框插屏广告
 */
public class DialogInterstitialAd implements IInterstitialAd {

    /**
     * 插屏广告布局
     */
    private RelativeLayout container;
    /**
     * 对话框
     */
    private BaseDialog dialog;
    private IInterstitialAdListener listener;
    private String scene;
    /**
     * Set when show opens the dialog and cleared by close.
     */
    private boolean shown;

    public DialogInterstitialAd(Activity activity, String scene) {
        container = new RelativeLayout(activity);

        ImageView adImage = new ImageView(activity);
        ImageView logoImage = new ImageView(activity);
        ImageView closeImage = new ImageView(activity);

        // 广告图片
        adImage.setImageResource(activity.getResources().getIdentifier(
                "zeus_ads_default_ad_interstitial", "drawable", activity.getPackageName()));
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(adImage, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // 关闭图片
        closeImage.setImageResource(activity.getResources().getIdentifier(
                "zeus_ads_default_ad_close", "drawable", activity.getPackageName()));
        closeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DimensUtils.dip2px(activity, 30), DimensUtils.dip2px(activity, 30));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        container.addView(closeImage, params);

        // 广告logo图片
        logoImage.setImageResource(activity.getResources().getIdentifier(
                "zeus_ads_default_ad_logo", "drawable", activity.getPackageName()));
        logoImage.setScaleType(ImageView.ScaleType.FIT_XY);
        params = new RelativeLayout.LayoutParams(
                DimensUtils.dip2px(activity, 28), DimensUtils.dip2px(activity, 14));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        container.addView(logoImage, params);

        // 广告点击
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(AdPlatform.TEST, DialogInterstitialAd.this.scene);
                }
            }
        });

        // 广告关闭点击
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        setupDialog(activity);
    }

    private void close() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }

        // Only a dialog that is on screen is dismissed. The shown check below keeps onAdClose to
        // one call per successful show.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (shown) {
            shown = false;
            if (listener != null) {
                listener.onAdClose(AdPlatform.TEST, scene);
            }
        }
    }

    /**
     * 设置对话框
     */
    private void setupDialog(Activity activity) {
        if (container != null) {
            dialog = new BaseDialog(activity);
            // The content is sized from 320 by 280 passed through DimensUtils.dip2px, whatever the
            // image's own size; FIT_XY stretches the image to fill it.
            dialog.addContentView(container,
                    new ViewGroup.LayoutParams(DimensUtils.dip2px(activity, 320),
                            DimensUtils.dip2px(activity, 280)));

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }
    }

    @Override
    public void destroy() {
        // The listener is cleared before close, so destroying a visible ad sends no onAdClose.
        listener = null;

        close();

        // After this, show does nothing, because it needs a non-null dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void load(OnAdLoadListener listener) {
        // Nothing is fetched; the listener hears onAdLoaded synchronously, inside this call.
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void setAdListener(IInterstitialAdListener adListener) {
        this.listener = adListener;
    }

    @Override
    public void setAdScene(String scene) {
        this.scene = scene;
    }

    @Override
    public void show(Activity activity, String scene, boolean isRightTop) {
        this.scene = scene;

        // close leaves the layout GONE, so it must be made visible again or a reopened dialog
        // would be empty.
        container.setVisibility(View.VISIBLE);

        // A dialog already on screen is left alone, so repeated show calls send onAdShow only once
        // until the ad is closed.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();

            shown = true;
            if (listener != null) {
                listener.onAdShow(AdPlatform.TEST, this.scene);
            }
        }
    }
}
