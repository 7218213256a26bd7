// Stand-in for the Xiaomi MiMo ad mediation SDK (com.xiaomi.ad.mediation), which is not served.
package com.xiaomi.ad.mediation.bannermimo;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import java.util.Collections;
import java.util.List;

public class MMAdBanner {

    private final Context context;
    private final String posId;

    public interface BannerAdListener {
        void onBannerAdLoaded(List<MMBannerAd> ads);

        void onBannerAdLoadError(MMAdError error);
    }

    public MMAdBanner(Context context, String posId) {
        this.context = context;
        this.posId = posId;
    }

    public void onCreate() {
    }

    public void load(final MMAdConfig config, final BannerAdListener listener) {
        MiMoNewSdk.post(new Runnable() {
            @Override
            public void run() {
                MMAdError error = MiMoNewSdk.checkLoad(posId);
                if (error != null) {
                    listener.onBannerAdLoadError(error);
                } else {
                    listener.onBannerAdLoaded(Collections.singletonList(new MMBannerAd(context, posId, config)));
                }
            }
        });
    }
}
