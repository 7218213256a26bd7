// Stand-in for the Xiaomi MiMo ad mediation SDK (com.xiaomi.ad.mediation), which is not served.
// A loaded reward video shows a plain view in a full-screen dialog; the "video" completes after
// a fixed play time and earns the reward, closing it earlier skips it.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.PlainAdView;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

public class MMRewardVideoAd {

    public static final long PLAY_TIME = 15000L;

    private final String posId;
    private RewardVideoAdInteractionListener listener;
    private Dialog dialog;
    private boolean complete;

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdVideoSkipped(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);
    }

    MMRewardVideoAd(String posId) {
        this.posId = posId;
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    private final Runnable playFinish = new Runnable() {
        @Override
        public void run() {
            complete = true;
            if (listener != null) {
                listener.onAdVideoComplete(MMRewardVideoAd.this);
                listener.onAdReward(MMRewardVideoAd.this);
            }
        }
    };

    public void showAd(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            if (listener != null) {
                listener.onAdError(this, new MMAdError(-1, "activity is not available"));
            }
            return;
        }
        dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(new PlainAdView(activity, "激励视频广告 " + posId, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked(MMRewardVideoAd.this);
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
                MiMoNewSdk.removeCallbacks(playFinish);
                if (listener != null) {
                    if (!complete) {
                        listener.onAdVideoSkipped(MMRewardVideoAd.this);
                    }
                    listener.onAdClosed(MMRewardVideoAd.this);
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onAdShown(this);
        }
        MiMoNewSdk.postDelayed(playFinish, PLAY_TIME);
    }

    public void onDestroy() {
        MiMoNewSdk.removeCallbacks(playFinish);
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        dialog = null;
    }
}
