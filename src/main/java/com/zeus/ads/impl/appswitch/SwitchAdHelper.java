/*
 * Decides whether to show an ad when the game returns from the background, using activity
 * lifecycle callbacks and static flags. onStop marks the game as in background unless a switch ad
 * was prepared or GameEventAdHelper has cleared fullscreenAllowed. onResume then shows an ad only
 * after a real background trip, deferring it for a landscape game still in portrait until the
 * orientation change or a 1 s timeout. showSwitchAd enforces a 30 s gap, prefers a splash Activity
 * and falls back to a fullscreen video after 500 ms.
 */
package com.zeus.ads.impl.appswitch;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.utils.SPUtils;
import com.zeus.ads.api.utils.SimpleDateUtils;
import com.zeus.ads.impl.api.activity.ZeusSplashAdActivity;
import com.zeus.ads.impl.block.AdSceneConfigManager;
import com.zeus.ads.impl.fullscreen.FullScreenVideoManager;
import com.zeus.ads.impl.thread.ThreadManager;
import com.zeus.ads.impl.session.AdSession;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.log.api.LogUtils;

public abstract class SwitchAdHelper {

    private static final String TAG = "com.zeus.ads.impl.appswitch.SwitchAdHelper";

    private static boolean switchAdPending;//游戏切到后台之前是否已配置显示切模板
    private static boolean inBackground;//游戏当前是否处于后台状态
    private static boolean landscapeAdPending;//横屏游戏从竖屏切到横屏后是否需要展示切换广告

    /**
     * Compared with the current time in showSwitchAd: the splash path needs the game to have been
     * away for over 30 s.
     */
    private static long lastStopTime;//应用最近一次进后台时间

    public static void registerActivityListener() {
        //切换到下一天时重置切换广告次数
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String lastDay = SPUtils.getString(AdSession.getInstance().getContext(), "date_of_day");
                String today = SimpleDateUtils.getCurrentDay();
                if (TextUtils.isEmpty(lastDay) || !lastDay.equals(today)) {
                    SPUtils.saveInt(AdSession.getInstance().getContext(), "switch_ad_splash_times", 0);
                    SPUtils.saveString(AdSession.getInstance().getContext(), "date_of_day", today);
                }
            }
        });
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                if (ZeusSDK.getInstance().isLandscapeGame()
                        && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (landscapeAdPending) {
                        //横屏游戏在'正在配置显示切模板'之前，切换过屏幕方向，这里需要显示一下切模板广告
                        showSwitchAd();
                    }
                }
                // Any configuration change clears the pending mark, which also turns the 1 s
                // fallback task into a no-op, so the deferred ad shows at most once per resume.
                landscapeAdPending = false;
            }

            @Override
            public void onResume() {
                if (inBackground) {
                    //切回游戏后
                    if (!switchAdPending//第一次进后台不展示切模版
                            && GameEventAdHelper.fullscreenAllowed//直接通过接口调用防止广告形式的Activity展示导致游戏退后台引起的回调影响
                            && !ZeusSDK.getInstance().isNeedPackage() /*游戏不支持配包则展示切模板,其余条件由广告内部做限制*/) {
                        if (ZeusSDK.getInstance().isLandscapeGame()
                                && AdSession.getInstance().getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            //处于竖屏模式的横屏游戏被切回后，不能立即展示切换广告，应标注一下'待展示'，防止广告展示被横屏切换屏幕导致的两次Activity的onCreate影响
                            landscapeAdPending = true;
                            //如果超过一秒游戏依然没有做横屏切换的话，显示一下切换广告
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (landscapeAdPending) {
                                        landscapeAdPending = false;
                                        showSwitchAd();
                                    }
                                }
                            }, 1000L);
                        } else {
                            showSwitchAd();
                        }
                    }
                }
                // These resets run on every resume, whether or not an ad was shown, so a prepared
                // switch ad or a cleared fullscreenAllowed suppresses only a single return.
                inBackground = false;
                switchAdPending = false;
                GameEventAdHelper.fullscreenAllowed = true;
            }

            @Override
            public void onStop() {
                inBackground = true;
                // Recorded even when the background mark is undone below, so showSwitchAd always
                // measures from the latest stop.
                lastStopTime = System.currentTimeMillis();
                if (!switchAdPending && GameEventAdHelper.fullscreenAllowed) {
                    return;
                }
                //游戏退后台之前配置了显示'切换广告'，或在接收到事件后要展示全屏视频广告时，不标记为后台状态
                inBackground = false;
            }
        });
    }

    /**
     * 标记下次切回游戏时不展示切换广告
     */
    public static void prepareSwitchAd() {
        // With this set, the next onStop leaves inBackground false, and the next onResume skips
        // the ad and then clears this flag.
        switchAdPending = true;
        inBackground = false;
    }

    /**
     * 非激励视频广告的切换时展示
     */
    private static void showSwitchAd() {
        long now = System.currentTimeMillis();
        int switchSplashTimes = SPUtils.getInt(AdSession.getInstance().getContext(), "switch_ad_splash_times");
        LogUtils.d(TAG, "[switch in, call show ad] " + switchSplashTimes);
        long lastTime = SPUtils.getLong(AdSession.getInstance().getContext(), "show_switch_ad_time");
        // Measured against the stored "show_switch_ad_time" value: now 100000 and stored 60000
        // give 40000 ms, which passes, while stored 80000 gives 20000 and only logs a warning.
        if (now - lastTime > 30 * 1000L) {
            boolean show = false;
            Activity activity = AdSession.getInstance().getActivity();
            //判断切回游戏时是否需要展示开屏广告，其余条件由广告内部做限制
            if (activity != null
                    && now - lastStopTime > 30 * 1000L
                    && AdSceneConfigManager.canShowAd(AdType.SPLASH, "switchin")) {
                LogUtils.d(TAG, "[switch in, show splash ad] ");
                // Set before the start attempt, so a thrown exception is logged but does not fall
                // back to the fullscreen ad.
                show = true;
                try {
                    Intent intent = new Intent(activity, ZeusSplashAdActivity.class);
                    intent.putExtra("EXTRA_SPLASH_SCENE", "switchin");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    LogUtils.w(TAG, "[switch in, show splash ad failed] " + e.getMessage());
                }
            }
            // Reached when no Activity is available, the stop was 30 s ago or less, or the scene
            // config refuses a splash; the fullscreen video is then requested on the main thread
            // after 500 ms.
            if (!show) {
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "[switch in, show fullscreen ad] ");
                        showFullscreenAd("switchin");
                    }
                }, 500L);
            }
        } else {
            LogUtils.w(TAG, "[switch in, 间隔少于] 30秒" );
        }
    }

    /**
     * 展示全屏视频广告
     */
    private static void showFullscreenAd(String scene) {
        FullScreenVideoManager.getInstance().showAdWhenReady(AdSession.getInstance().getActivity(), scene, true);
    }

}
