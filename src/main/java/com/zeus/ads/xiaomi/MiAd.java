/*
 * Adapts the MiMo mediation SDK to the plugin interface. init records the context and the adAppId
 * parameter, and the SDK itself is initialized in onPrivacyPolicyAgree, which init calls directly
 * when privacy consent is already given. mInit becomes true only in the SDK's success callback.
 * Every ad factory checks it first and returns null until then, so ads requested before
 * initialization finishes are refused. Each factory also rejects a null Activity or an empty
 * position id, then wraps the request in the matching ad class. Personalization changes are
 * forwarded only once initialized.
 */
package com.zeus.ads.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPluginAdapter;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.splash.ISplashAd;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.PersonalizedSwitchListener;
import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.log.api.LogUtils;

import java.util.Map;

public class MiAd extends IAdPluginAdapter implements PrivatePolicyCallback, PersonalizedSwitchListener {

    private static final String TAG = MiAd.class.getName();

    private Context mContext;
    private String mAppId;
    /**
     * Written from the SDK init callbacks and read by every factory and by personalizedSwitch; it
     * is false until onSuccess and reset by onFailed.
     */
    private boolean mInit;

    @Override
    public AdPlatform getAdPlatform() {
        return AdPlatform.XIAOMI_AD;
    }

    @Override
    public void init(Context context, Map<String, String> params) {
        LogUtils.i(TAG, "[xiaomi ad plugin init] version=v4.0.0");
        // 保存上下文
        this.mContext = context;
        // A missing adAppId leaves mAppId null, which the empty check in onPrivacyPolicyAgree
        // treats like an empty string, so the SDK is then not initialized.
        mAppId = params.get("adAppId");
        if (ZeusSDK.getInstance().isAgreePrivacyPolicy()) {
            onPrivacyPolicyAgree();
        }
    }

    @Override
    public void onPrivacyPolicyAgree() {
        String appName = AppUtils.getAppName(mContext);
        // Initialization needs an app id and a non-empty app name, and runs only while mInit is
        // false. If either value is empty the call does nothing, and the factories keep returning
        // null.
        if (!mInit && !TextUtils.isEmpty(mAppId) && !TextUtils.isEmpty(appName)) {
            LogUtils.d(TAG, "[xiaomi ad appId] " + mAppId + "; appName = " + appName);
            // 初始化广告
            MIMOAdSdkConfig config = new MIMOAdSdkConfig.Builder().setDebug(ZeusSDK.getInstance().isDebugMode()).build();
            MiMoNewSdk.init(mContext, mAppId, appName, config, new IMediationConfigInitListener() {
                @Override
                public void onSuccess() {
                    LogUtils.d(TAG, "[onSdkInitSuccess] ");
                    mInit = true;
                }

                @Override
                public void onFailed(int code) {
                    LogUtils.w(TAG, "[onSdkInitFailed] ");
                    mInit = false;
                }
            });
        }
    }

    @Override
    public boolean isSupport(AdType type) {
        // Six types are accepted; VIDEO is the one served by getRewardVideoAd, which builds a
        // MiVideoAd.
        return type == AdType.SPLASH || type == AdType.BANNER || type == AdType.INTERSTITIAL || type == AdType.FULLSCREEN_VIDEO
                || type == AdType.NATIVE || type == AdType.VIDEO;
    }

    @Override
    public ISplashAd getSplashAd(Activity activity, String posId, String title, String desc, String scene) {
        LogUtils.d(TAG, "[getSplashAd] activity=" + activity + (",posId=" + posId + ",title=" + title + ",desc=" + desc + ",scene=" + scene));
        if (!mInit) {
            LogUtils.e(TAG, "[xiaomi ad sdk is not init] ");
            return null;
        }
        // Splash ads also need a non-empty scene, unlike the other ad types.
        if (activity == null || TextUtils.isEmpty(posId) || TextUtils.isEmpty(scene)) {
            return null;
        }
        return new MiSplashAd(activity, posId, scene);
    }

    @Override
    public IBannerAd getBannerAd(Activity activity, String posId) {
        LogUtils.d(TAG, "[getBannerAd] activity=" + activity + (",posId=" + posId));
        if (!mInit) {
            LogUtils.e(TAG, "[xiaomi ad sdk is not init] ");
            return null;
        }
        if (activity == null || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new MiBannerAd(activity, posId);
    }

    @Override
    public IInterstitialAd getInterstitialAd(Activity activity, String posId) {
        LogUtils.d(TAG, "[getInterstitialAd] activity=" + activity + (",posId=" + posId));
        if (!mInit) {
            LogUtils.e(TAG, "[xiaomi ad sdk is not init] ");
            return null;
        }
        if (activity == null || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new MiInterstitialAd(activity, posId);
    }

    @Override
    public IFullScreenVideoAd getFullScreenVideoAd(Activity activity, String posId) {
        LogUtils.d(TAG, "[getFullScreenVideoAd] activity=" + activity + (",posId=" + posId));
        if (!mInit) {
            LogUtils.e(TAG, "[xiaomi ad sdk is not init] ");
            return null;
        }
        if (activity == null || TextUtils.isEmpty(posId)) {
            return null;
        }
        // Full-screen video requests are served by MiFullscreenInterstitialAd.
        return new MiFullscreenInterstitialAd(activity, posId);
    }

    @Override
    public IRewardVideoAd getRewardVideoAd(Activity activity, String posId) {
        LogUtils.d(TAG, "[getRewardVideoAd] activity=" + activity + (",posId=" + posId));
        if (!mInit) {
            LogUtils.e(TAG, "[xiaomi ad sdk is not init] ");
            return null;
        }
        if (activity == null || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new MiVideoAd(activity, posId);
    }

    @Override
    public INativeAd getNativeAd(Activity activity, String posId) {
        LogUtils.d(TAG, "[getNativeAd] activity=" + activity + (",posId=" + posId));
        if (!mInit) {
            LogUtils.e(TAG, "[xiaomi ad sdk is not init] ");
            return null;
        }
        if (activity == null || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new MiNativeAd(activity, posId);
    }

    @Override
    public void personalizedSwitch(boolean enabled) {
        // Before initialization succeeds the switch is ignored rather than stored, so a value set
        // earlier is not applied later.
        if (mInit) {
            MiMoNewSdk.setPersonalizedAdEnabled(enabled);
        }
    }

    @Override
    public void destroy() {

    }

}
