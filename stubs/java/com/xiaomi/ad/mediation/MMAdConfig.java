// Stand-in for the Xiaomi MiMo ad mediation SDK (com.xiaomi.ad.mediation), which is not served:
// the request settings of one ad load, with the container an ad is shown in.
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

public class MMAdConfig {

    public static final class Orientation {
        public static final int ORIENTATION_VERTICAL = 1;
        public static final int ORIENTATION_HORIZONTAL = 2;
    }

    public boolean supportDeeplink;
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    public int splashAdTimeOut;
    public int interstitialOrientation;

    private ViewGroup container;

    public void setSplashActivity(Activity activity) {
    }

    public void setSplashContainer(ViewGroup container) {
        this.container = container;
    }

    public void setBannerActivity(Activity activity) {
    }

    public void setBannerContainer(ViewGroup container) {
        this.container = container;
    }

    public void setInsertActivity(Activity activity) {
    }

    public void setRewardVideoActivity(Activity activity) {
    }

    public void setTemplateContainer(ViewGroup container) {
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }
}
