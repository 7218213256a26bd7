// Stand-in for the Xiaomi MiMo ad mediation SDK (com.xiaomi.ad.mediation), which is not served.
// init succeeds for a non-empty app id and app name and reports on the main thread; ad loads made
// before that, or with an empty position id, fail with an MMAdError. With personalized ads off, the
// ads shown say that they are not personalized.
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {

    public static final int ERROR_NOT_INIT = -100;
    public static final int ERROR_POS_ID_EMPTY = -200;
    public static final int ERROR_INIT_PARAMS = -300;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static volatile boolean initialized;
    private static volatile boolean personalizedAdEnabled = true;

    public static void init(Context context, final String appId, final String appName, MIMOAdSdkConfig config,
                            final IMediationConfigInitListener listener) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                initialized = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appName);
                if (listener != null) {
                    if (initialized) {
                        listener.onSuccess();
                    } else {
                        listener.onFailed(ERROR_INIT_PARAMS);
                    }
                }
            }
        });
    }

    public static void setPersonalizedAdEnabled(boolean enabled) {
        personalizedAdEnabled = enabled;
    }

    public static boolean isPersonalizedAdEnabled() {
        return personalizedAdEnabled;
    }

    /**
     * Used by the stand-in's own loaders: null when a load for this position may go ahead.
     */
    public static MMAdError checkLoad(String posId) {
        if (!initialized) {
            return new MMAdError(ERROR_NOT_INIT, "mimo sdk is not initialized");
        }
        if (TextUtils.isEmpty(posId)) {
            return new MMAdError(ERROR_POS_ID_EMPTY, "position id is empty");
        }
        return null;
    }

    /**
     * Used by the stand-in's own ads: callbacks arrive on the main thread, as from a network SDK.
     */
    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        HANDLER.postDelayed(runnable, delay);
    }

    public static void removeCallbacks(Runnable runnable) {
        HANDLER.removeCallbacks(runnable);
    }
}
