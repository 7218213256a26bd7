// Stand-in for the Xiaomi MiMo ad mediation SDK (com.xiaomi.ad.mediation), which is not served.
// A loaded banner shows a plain view in the banner container of its config.
package com.xiaomi.ad.mediation.bannermimo;

import android.content.Context;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.internal.PlainAdView;

public class MMBannerAd {

    private final Context context;
    private final String posId;
    private final MMAdConfig config;
    private PlainAdView view;

    public interface AdBannerActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int code, String msg);
    }

    MMBannerAd(Context context, String posId, MMAdConfig config) {
        this.context = context;
        this.posId = posId;
        this.config = config;
    }

    public void show(final AdBannerActionListener listener) {
        ViewGroup container = config.getContainer();
        if (container == null) {
            listener.onAdRenderFail(-1, "banner container is null");
            return;
        }
        view = new PlainAdView(context, "横幅广告 " + posId, new Runnable() {
            @Override
            public void run() {
                listener.onAdClicked();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdDismissed();
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(config.viewWidth, config.viewHeight));
        listener.onAdShow();
    }

    public void destroy() {
        if (view != null) {
            view.detach();
            view = null;
        }
    }
}
