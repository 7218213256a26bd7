// Stand-in for the Xiaomi MiMo ad mediation SDK (com.xiaomi.ad.mediation), which is not served.
// A splash loads straight into the container of its config and shows a plain view there; the
// close mark skips it, otherwise it is dismissed after a few seconds.
package com.xiaomi.ad.mediation.splashad;

import android.content.Context;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.PlainAdView;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

public class MMAdSplash {

    private static final long SHOW_TIME = 5000L;

    private final Context context;
    private final String posId;

    public interface SplashAdInteractionListener {
        void onAdSkip();

        void onError(MMAdError error);

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();
    }

    public MMAdSplash(Context context, String posId) {
        this.context = context;
        this.posId = posId;
    }

    public void onCreate() {
    }

    public void load(final MMAdConfig config, final SplashAdInteractionListener listener) {
        MiMoNewSdk.post(new Runnable() {
            @Override
            public void run() {
                MMAdError error = MiMoNewSdk.checkLoad(posId);
                final ViewGroup container = config.getContainer();
                if (error == null && container == null) {
                    error = new MMAdError(-1, "splash container is null");
                }
                if (error != null) {
                    listener.onError(error);
                    return;
                }
                final PlainAdView[] holder = new PlainAdView[1];
                final Runnable dismiss = new Runnable() {
                    @Override
                    public void run() {
                        holder[0].detach();
                        listener.onAdDismissed();
                    }
                };
                holder[0] = new PlainAdView(context, "开屏广告 " + posId, new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClicked();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        MiMoNewSdk.removeCallbacks(dismiss);
                        holder[0].detach();
                        listener.onAdSkip();
                    }
                });
                container.addView(holder[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdShow();
                MiMoNewSdk.postDelayed(dismiss, SHOW_TIME);
            }
        });
    }
}
