// Stand-in for the Xiaomi MiMo ad mediation SDK (com.xiaomi.ad.mediation), which is not served.
// A loaded template ad renders a plain view into the template container of its config.
package com.xiaomi.ad.mediation.template;

import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.PlainAdView;

public class MMTemplateAd {

    private final String posId;
    private final MMAdConfig config;

    public interface TemplateAdInteractionListener {
        void onError(MMAdError error);

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdLoaded();

        void onAdRenderFailed();
    }

    MMTemplateAd(String posId, MMAdConfig config) {
        this.posId = posId;
        this.config = config;
    }

    public void showAd(final TemplateAdInteractionListener listener) {
        ViewGroup container = config.getContainer();
        if (container == null) {
            listener.onAdRenderFailed();
            return;
        }
        final PlainAdView[] view = new PlainAdView[1];
        view[0] = new PlainAdView(container.getContext(), "原生广告 " + posId, new Runnable() {
            @Override
            public void run() {
                listener.onAdClicked();
            }
        }, new Runnable() {
            @Override
            public void run() {
                view[0].detach();
                listener.onAdDismissed();
            }
        });
        container.addView(view[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdLoaded();
        listener.onAdShow();
    }
}
