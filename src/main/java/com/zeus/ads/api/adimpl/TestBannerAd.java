/*
 * Draws a placeholder banner from app drawables and reports its lifecycle to one
 * IBannerAdListener. The constructor builds the view tree once, and show() moves it into the given
 * container and raises loaded and show events. dismiss() is reached from the close button, hide()
 * or destroy(); it empties the container and raises a close event only after a show. The shown
 * flag links these, so each show yields at most one close event.
 */
package com.zeus.ads.api.adimpl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.utils.DimensUtils;

public class TestBannerAd implements IBannerAd {
    /**
     * Set by setAdScene or show; the click and close events report it.
     */
    private String adScene;// 广告场景
    /**
     * The container from the last show; dismiss empties it and hides it.
     */
    private ViewGroup container;
    private IBannerAdListener listener;
    private RelativeLayout rootLayout;
    /**
     * true from the end of show until the next dismiss; it gates the close event.
     */
    private boolean shown;

    public TestBannerAd(Activity activity, String adScene) {
        rootLayout = new RelativeLayout(activity);

        ImageView bgView = new ImageView(activity);
        ImageView closeView = new ImageView(activity);
        ImageView logoView = new ImageView(activity);

        // The drawable is looked up by name in the app's package at runtime, so the host app
        // supplies the image.
        bgView.setImageResource(activity.getResources().getIdentifier("zeus_ads_default_ad_banner", "drawable", activity.getPackageName()));
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(bgView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        closeView.setImageResource(activity.getResources().getIdentifier("zeus_ads_default_ad_close", "drawable", activity.getPackageName()));
        closeView.setScaleType(ImageView.ScaleType.FIT_XY);
        // A 24x24 dp close button at the top right; the logo below is 28x14 dp at the bottom
        // right. Both are added after the background, so they draw over it.
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(DimensUtils.dip2px(activity, 24), DimensUtils.dip2px(activity, 24));
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addView(closeView, closeLp);

        logoView.setImageResource(activity.getResources().getIdentifier("zeus_ads_default_ad_logo", "drawable", activity.getPackageName()));
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(DimensUtils.dip2px(activity, 28), DimensUtils.dip2px(activity, 14));
        logoLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        logoLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(logoView, logoLp);

        // The image views have no click handlers of their own, so a tap on the banner outside the
        // close button reaches this listener.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(AdPlatform.TEST, TestBannerAd.this.adScene);
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Example: show, hide, hide. The first hide sees shown true and sends onAdClose; the second
     * sees false and sends nothing.
     */
    private void dismiss() {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }

        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
        }

        if (shown) {
            shown = false;
            if (listener != null) {
                listener.onAdClose(AdPlatform.TEST, adScene);
            }
        }
    }

    /**
     * The listener is cleared before dismiss, so destroy raises no close event. The view tree is
     * kept, so show still works afterwards.
     */
    @Override
    public void destroy() {
        shown = false;
        listener = null;
        dismiss();
    }

    @Override
    public void hide() {
        dismiss();
    }

    @Override
    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdScene(String adScene) {
        this.adScene = adScene;
    }

    @Override
    public void show(Activity activity, ViewGroup container, String adScene) {
        this.container = container;
        this.adScene = adScene;

        // A view can have only one parent, so the banner is detached from any earlier container,
        // such as another activity's layout, before it is added.
        if (rootLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
        }

        // Leaves this banner as the container's only child.
        this.container.removeAllViews();

        // The banner is always 320x56 dp, whatever the container's size.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                DimensUtils.dip2px(activity, 320),
                DimensUtils.dip2px(activity, 56));
        this.container.addView(rootLayout, lp);
        this.container.setVisibility(View.VISIBLE);
        rootLayout.setVisibility(View.VISIBLE);

        // Both events fire synchronously and in this order, before shown is set.
        if (listener != null) {
            listener.onAdLoaded();
            listener.onAdShow(AdPlatform.TEST, this.adScene);
        }

        shown = true;
    }
}
