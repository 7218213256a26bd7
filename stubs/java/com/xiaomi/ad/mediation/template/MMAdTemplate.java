// Stand-in for the Xiaomi MiMo ad mediation SDK (com.xiaomi.ad.mediation), which is not served.
package com.xiaomi.ad.mediation.template;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import java.util.Collections;
import java.util.List;

public class MMAdTemplate {

    private final String posId;

    public interface TemplateAdListener {
        void onTemplateAdLoaded(List<MMTemplateAd> ads);

        void onTemplateAdLoadError(MMAdError error);
    }

    public MMAdTemplate(Context context, String posId) {
        this.posId = posId;
    }

    public void onCreate() {
    }

    public void load(final MMAdConfig config, final TemplateAdListener listener) {
        MiMoNewSdk.post(new Runnable() {
            @Override
            public void run() {
                MMAdError error = MiMoNewSdk.checkLoad(posId);
                if (error == null && config.getContainer() == null) {
                    error = new MMAdError(-1, "template container is null");
                }
                if (error != null) {
                    listener.onTemplateAdLoadError(error);
                } else {
                    listener.onTemplateAdLoaded(Collections.singletonList(new MMTemplateAd(posId, config)));
                }
            }
        });
    }
}
