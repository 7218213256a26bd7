// Stand-in for the Xiaomi MiMo ad mediation SDK (com.xiaomi.ad.mediation), which is not served.
// A loaded interstitial shows a plain view in a full-screen dialog over the given activity.
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.xiaomi.ad.mediation.internal.PlainAdView;

public class MMFullScreenInterstitialAd {

    private final String posId;
    private FullScreenInterstitialAdInteractionListener listener;
    private Dialog dialog;

    public interface FullScreenInterstitialAdInteractionListener {
        void onAdShown(MMFullScreenInterstitialAd ad);

        void onAdClicked(MMFullScreenInterstitialAd ad);

        void onAdVideoComplete(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);

        void onAdVideoSkipped(MMFullScreenInterstitialAd ad);

        void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String msg);
    }

    MMFullScreenInterstitialAd(String posId) {
        this.posId = posId;
    }

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            if (listener != null) {
                listener.onAdRenderFail(this, -1, "activity is not available");
            }
            return;
        }
        dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(new PlainAdView(activity, "插屏广告 " + posId, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked(MMFullScreenInterstitialAd.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onAdClosed(MMFullScreenInterstitialAd.this);
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onAdShown(this);
        }
    }

    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        dialog = null;
    }
}
