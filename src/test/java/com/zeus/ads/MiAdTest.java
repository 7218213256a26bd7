/*
 * Drives each ad format of the ad plug-in end to end through the ZeusAds facade under Robolectric.
 * A listener records every callback as a string in an AdEvents list, and each test waits until
 * load and show have been reported. It then clicks the children of the rendered PlainAdView, where
 * child 0 yields the click event and child 1 the close event, and compares the whole sequence. The
 * @Before starts the game for each test through XiaomiAds.start. The @After idles the main looper
 * past the request throttle. Methods run in name order, so the a_ test is first.
 */
package com.zeus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.ad.mediation.internal.PlainAdView;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.banner.BannerGravity;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.impl.cache.AdEventStore;
import com.zeus.ads.impl.api.activity.ZeusSplashAdActivity;
import com.zeus.ads.xiaomi.MiInterstitialAd;
import com.zeus.core.impl.panel.SettingsDialog;
import com.zeus.core.impl.support.GameStart;
import com.zeus.stub.server.AnalyticsRoutes;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The Xiaomi ad plug-in over the MiMo mediation stand-in, through the ads module. The reward video runs
 * first, in a fresh process (a JVM per test class).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MiAdTest {

    /**
     * One recorder shared by the test's listeners; JUnit makes a new test instance per method, so
     * the list starts empty in every test.
     */
    private final AdEvents events = new AdEvents();
    private Activity activity;

    @Before
    public void startGame() throws Exception {
        activity = XiaomiAds.start();
    }

    @After
    public void letThrottlesPass() {
        // The managers refuse a new request for 2 s after one; let that pass for the next test.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void bannerShowsInTheBannerContainer() throws Exception {
        ZeusAds.getInstance().setBannerAdListener(events);
        ZeusAds.getInstance().showBannerAd(activity, BannerGravity.BOTTOM, "home");
        // The view is looked up only after load and show were reported, so the lookup does not
        // race the ad being attached to the window.
        AdEvents.waitFor(() -> events.list.size() >= 2);
        PlainAdView ad = AdEvents.find(activity.getWindow().getDecorView(), PlainAdView.class);
        // Child 0 produces the click event and child 1 the close event, in that order in the
        // expected list.
        ad.getChildAt(0).performClick();
        ad.getChildAt(1).performClick();
        assertEquals(Arrays.asList("loaded", "show:XIAOMI_AD:home", "click:XIAOMI_AD:home", "close:XIAOMI_AD:home"),
                events.list);
    }

    @Test
    public void personalizedAdsSwitchedOffInTheSettingsReachTheAdPlugin() throws Exception {
        SettingsDialog settings = new SettingsDialog(activity);
        // The setting is switched, and the dialog closed, before the banner request so that the
        // plug-in sees it at load time.
        settings.show();
        GameStart.view(settings, "zeus_dialog_settings_personalized_switch").performClick();
        settings.dismiss();
        ZeusAds.getInstance().setBannerAdListener(events);
        ZeusAds.getInstance().showBannerAd(activity, BannerGravity.TOP, "shop");
        AdEvents.waitFor(() -> events.list.size() >= 2);
        TextView body = (TextView) AdEvents.find(activity.getWindow().getDecorView(), PlainAdView.class).getChildAt(0);
        // The rendered body text is the evidence that the switched-off setting reached the
        // plug-in.
        assertEquals("横幅广告 a5c8f4dcac4c-banner（非个性化）", body.getText().toString());
        // Turned back on at the mediation SDK itself so that later tests in this process are not
        // served non-personalized ads.
        MiMoNewSdk.setPersonalizedAdEnabled(true);
    }

    @Test
    public void interstitialAndFullScreenInterstitialShowOverTheGame() throws Exception {
        ZeusAds.getInstance().setInterstitialAdListener(events);
        ZeusAds.getInstance().loadAndShowInterstitialAd(activity, "pause");
        AdEvents.waitFor(() -> events.list.size() >= 2);
        // Clicked, the ad is still on screen until it closes: a second show is refused.
        PlainAdView ad = AdEvents.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PlainAdView.class);
        ad.getChildAt(0).performClick();
        // This second show is the call refused with the 1402 error between the click and the close
        // in the expected list.
        ZeusAds.getInstance().showInterstitialAd(activity, "pause");
        ad.getChildAt(1).performClick();
        // Drains pending main-thread work so that the close callback is recorded before the
        // assertion.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("loaded", "show:XIAOMI_AD:pause", "click:XIAOMI_AD:pause",
                "error:1402:插屏广告正在展示!!!", "close:XIAOMI_AD:pause"), events.list);

        // A separate recorder keeps the video's events apart from the interstitial's list, which
        // was already asserted.
        AdEvents video = new AdEvents();
        ZeusAds.getInstance().setFullScreenVideoAdListener(video);
        ZeusAds.getInstance().loadAndShowFullScreenVideoAd(activity, "level");
        AdEvents.waitFor(() -> video.list.size() >= 2);
        clickAndClose(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("loaded", "show:XIAOMI_AD:level", "click:XIAOMI_AD:level", "close:XIAOMI_AD:level"),
                video.list);
    }

    @Test
    public void nativeTemplateShowsInTheGamesContainer() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        ZeusAds.getInstance().setNativeAdListener(events);
        ZeusAds.getInstance().loadAndShowNativeAd(activity, container, "list");
        AdEvents.waitFor(() -> events.list.size() >= 2);
        PlainAdView ad = AdEvents.find(container, PlainAdView.class);
        ad.getChildAt(0).performClick();
        ad.getChildAt(1).performClick();
        assertEquals(Arrays.asList("loaded", "show:XIAOMI_AD:list", "click:XIAOMI_AD:list", "close:XIAOMI_AD:list"),
                events.list);
    }

    @Test
    public void splashShowsInTheSplashScreenUntilSkipped() throws Exception {
        ZeusAds.getInstance().setSplashAdListener(events);
        ZeusAds.getInstance().showSplashAdActivity(activity, "launch");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric does not launch a started activity itself, so the captured intent is
        // replayed into a real splash activity.
        ActivityController<ZeusSplashAdActivity> splash = Robolectric.buildActivity(ZeusSplashAdActivity.class, intent).setup();
        AdEvents.waitFor(() -> events.list.size() >= 2);
        PlainAdView ad = AdEvents.find(splash.get().getWindow().getDecorView(), PlainAdView.class);
        ad.getChildAt(0).performClick();
        ad.getChildAt(1).performClick();
        assertEquals(Arrays.asList("loaded", "show:XIAOMI_AD:launch", "click:XIAOMI_AD:launch", "close:XIAOMI_AD:launch"),
                events.list);
        // Closing the splash ad also finishes the splash activity.
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void a_fromAFreshInstallARewardVideoRewardsAWatchedVideoOnly() throws Exception {
        // Wall-clock start time: stored show events from this run are told apart by a timestamp at
        // or after it.
        long started = System.currentTimeMillis();
        ZeusAds.getInstance().setRewardVideoAdListener(events);
        ZeusAds.getInstance().loadAndShowRewardVideoAd(activity, "revive");
        // Three events are awaited here: loaded, show and start of play.
        AdEvents.waitFor(() -> events.list.size() >= 3);
        // Advances the main clock by the ad's full play time so that finish fires before the
        // close, which earns the reward.
        ShadowLooper.idleMainLooper(MMRewardVideoAd.PLAY_TIME, TimeUnit.MILLISECONDS);
        close(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("loaded", "show:XIAOMI_AD:revive", "start", "finish", "close:XIAOMI_AD:revive",
                "reward"), events.list);
        // The show is stored (its load-to-show gap paces the preloading) and the ad events reach analytics.
        assertTrue(AdEvents.waitFor(() -> AdEventStore.getInstance().queryEvents(AdType.VIDEO.getValue(), "show", 6)
                .stream().anyMatch(e -> e.getTimestamp() >= started)));
        assertTrue(AdEvents.waitFor(() -> AnalyticsRoutes.logsNamed("yunbu_ad_event", "ad_reward").stream()
                .anyMatch(log -> "revive".equals(log.getString("ad_scene")) && "xiaomi".equals(log.getString("ad_plat")))));

        // The ad reloads itself 5 s after a close; closed before the end, the next one earns nothing.
        events.list.clear();
        // Six seconds run past the 5 s delay after which the ad reloads itself.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // Shows the reloaded ad with no new load call, hence no loaded event in the expected list.
        ZeusAds.getInstance().showRewardVideoAd(activity, "revive");
        ShadowLooper.idleMainLooper();
        // Closed at once, before PLAY_TIME runs out: there is no finish event, and the listener
        // gets rewardFailed instead of reward.
        close(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("show:XIAOMI_AD:revive", "start", "close:XIAOMI_AD:revive", "rewardFailed"),
                events.list);
    }

    @Test
    public void anEmptyPositionIdFailsWithTheMediationError() throws Exception {
        // Builds the interstitial plug-in directly with an empty position id, bypassing ZeusAds;
        // the adapter forwards only the load and error callbacks.
        new MiInterstitialAd(activity, "").load(new OnAdLoadListener() {
            @Override
            public void onAdLoaded() {
                events.onAdLoaded();
            }

            @Override
            public void onAdError(int code, String msg) {
                events.onAdError(code, msg);
            }
        });
        AdEvents.waitFor(() -> !events.list.isEmpty());
        assertEquals(Arrays.asList("error:" + MiMoNewSdk.ERROR_POS_ID_EMPTY + ":position id is empty"), events.list);
    }

    /**
     * Clicks the ad body and then its close control in the given dialog, and drains the main
     * looper so that the close callbacks are recorded.
     */
    private static void clickAndClose(Dialog dialog) {
        PlainAdView ad = AdEvents.find(dialog.getWindow().getDecorView(), PlainAdView.class);
        ad.getChildAt(0).performClick();
        ad.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Closes without a click, so the only recorded event from this step is the close and whatever
     * it triggers.
     */
    private static void close(Dialog dialog) {
        AdEvents.find(dialog.getWindow().getDecorView(), PlainAdView.class).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
    }
}
