/*
 * Drives the ads module through its public ZeusAds calls after a full game start and sign-in, then
 * checks the exact callback sequences an AdEvents listener records and, for the click guard, the
 * activity that gets started. Tests change shared state (block switch, cached test mode, cached
 * scene config flag, server scene ratios), which undoRules clears after every test so the next
 * start signs in cleanly. Ad views are found by type and clicked by child index: child 1 closes an
 * interstitial, child 0 clicks a banner.
 */
package com.zeus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.ad.mediation.internal.PlainAdView;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.banner.BannerGravity;
import com.zeus.ads.impl.api.activity.ZeusAdsDialogActivity;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.cdkeys.CdKeyHelper;
import com.zeus.core.impl.support.GameStart;
import com.zeus.stub.server.AdRoutes;
import com.zeus.stub.server.ServiceRoutes;
import com.zeus.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The rules the ads module keeps, on the ads of the Xiaomi plug-in: the server's scene config, the
 * block switches, the interstitial cool-down, the test mode of the CD key and the click guard.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AdRulesTest {

    /**
     * One recorder per test; the cool-down test adds a second so its interstitial sequence stays
     * apart from the banner and reward errors.
     */
    private final AdEvents events = new AdEvents();
    private Activity activity;

    @Before
    public void startGame() throws Exception {
        // Every test begins with a signed-in game that already holds the server's ad params and
        // scene config.
        activity = XiaomiAds.start();
    }

    @After
    public void undoRules() throws Exception {
        ZeusAds.getInstance().setBlockAllAd(false);
        ZeusCache.getInstance().delete("core_test_mode");
        // The next start's sign-in loads the scene config again, now without scenes.
        ZeusCache.getInstance().delete("ads_has_ad_config");
        AdRoutes.clearScenes();
        // Lets main-thread work the test left scheduled run out before the next test starts.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void afterSignInTheServersSceneConfigRefusesAScene() throws Exception {
        // Ratio 0 for pause and 100 for win: the expected list below has pause refused and win
        // shown.
        AdRoutes.setSceneRatio("interstitial", "pause", 0);
        AdRoutes.setSceneRatio("interstitial", "win", 100);
        // A later start: its sign-in loads the scene config again.
        ZeusCache.getInstance().delete("ads_has_ad_config");
        XiaomiAds.signIn(activity);
        // The sign-in must have asked the server for ad params with this channel and app key.
        assertTrue(StubServer.received.stream().anyMatch(ex -> ex.path.endsWith("/loadAdParam")
                && "xiaomi".equals(ex.param("adChannel")) && "zeus_demo_app_key".equals(ex.param("appKey"))));

        ZeusAds.getInstance().setInterstitialAdListener(events);
        ZeusAds.getInstance().loadAndShowInterstitialAd(activity, "pause");
        ZeusAds.getInstance().loadAndShowInterstitialAd(activity, "win");
        // Three entries, the pause refusal then loaded and show for win; only then is there a
        // dialog to close.
        AdEvents.waitFor(() -> events.list.size() >= 3);
        AdEvents.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PlainAdView.class)
                .getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("error:1402:[插屏广告不能展示此场景] pause", "loaded", "show:XIAOMI_AD:win",
                "close:XIAOMI_AD:win"), events.list);
    }

    @Test
    public void blockAllRefusesEveryAdAndTheCoolDownRefusesASecondInterstitial() throws Exception {
        // With the switch on both calls are refused at once, so the errors are asserted without
        // waiting or idling.
        ZeusAds.getInstance().setBlockAllAd(true);
        ZeusAds.getInstance().setBannerAdListener(events);
        ZeusAds.getInstance().setRewardVideoAdListener(events);
        ZeusAds.getInstance().showBannerAd(activity, BannerGravity.TOP, "home");
        ZeusAds.getInstance().loadAndShowRewardVideoAd(activity, "revive");
        assertEquals(Arrays.asList("error:1302:不能展示banner广告", "error:1602:不能展示激励视频广告"), events.list);
        ZeusAds.getInstance().setBlockAllAd(false);

        AdEvents pause = new AdEvents();
        ZeusAds.getInstance().setInterstitialAdListener(pause);
        ZeusAds.getInstance().loadAndShowInterstitialAd(activity, "pause");
        AdEvents.waitFor(() -> pause.list.size() >= 2);
        AdEvents.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PlainAdView.class)
                .getChildAt(1).performClick();
        try {
            // Set after the first interstitial closed, and reset in finally so a failed assertion
            // cannot leave later tests under the cool-down.
            GameStart.remoteSwitch("cd_ins_ins", "60");
            // The Xiaomi interstitial reloads itself 5 s after its close.
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            // Only a show, no load: the ad has reloaded by now, so the refusal comes from the
            // cool-down and not from a missing ad.
            ZeusAds.getInstance().showInterstitialAd(activity, "pause");
            assertEquals(Arrays.asList("loaded", "show:XIAOMI_AD:pause", "close:XIAOMI_AD:pause",
                    "error:1402:插屏广告冷却间隔中"), pause.list);
        } finally {
            GameStart.remoteSwitch("cd_ins_ins", "0");
        }
    }

    @Test
    public void theTestModeCdKeyRewardsWithoutAVideoAndStopsOtherAds() throws Exception {
        // The code is registered on the server as test_mode before it is redeemed.
        ServiceRoutes.registerRedeemCode("ADSTESTMODE1", "test_mode");
        final boolean[] redeemed = new boolean[1];
        CdKeyHelper.useCdKey("ADSTESTMODE1", "device", new RequestCallback() {
            @Override
            public void onSuccess(String body) {
            }

            @Override
            public void onFailed(int code, String msg) {
                redeemed[0] = true;
            }
        });
        AdEvents.waitFor(() -> redeemed[0]);

        ZeusAds.getInstance().setRewardVideoAdListener(events);
        ZeusAds.getInstance().setBannerAdListener(events);
        ZeusAds.getInstance().loadAndShowRewardVideoAd(activity, "revive");
        ZeusAds.getInstance().showBannerAd(activity, BannerGravity.BOTTOM, "home");
        // In test mode the reward video reports a full TEST sequence, reward included, with no
        // video screen or wait, and the banner is refused with 1302 as under the block switch.
        assertEquals(Arrays.asList("show:TEST:revive", "start", "click:TEST:revive", "finish", "close:TEST:revive",
                "reward", "error:1302:不能展示banner广告"), events.list);
    }

    @Test
    public void moreThanTenClicksOnAnAdOpenTheExceptionTips() throws Exception {
        ZeusAds.getInstance().setBannerAdListener(events);
        ZeusAds.getInstance().showBannerAd(activity, BannerGravity.BOTTOM, "home");
        // Loaded and show must both arrive before the banner view is in the activity's window.
        AdEvents.waitFor(() -> events.list.size() >= 2);
        PlainAdView ad = AdEvents.find(activity.getWindow().getDecorView(), PlainAdView.class);
        // Eleven clicks, one past the ten the test's name allows.
        for (int i = 0; i < 11; i++) {
            ad.getChildAt(0).performClick();
        }
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZeusAdsDialogActivity.class.getName(), intent.getComponent().getClassName());
        // getIntExtra falls back to 0, so 0 would mean the extra is missing; the click guard sends
        // 101.
        assertEquals(101, intent.getIntExtra("DIALOG_TYPE", 0));
        // Robolectric only records the started intent, so the tips activity is built from it here;
        // pressing its button must finish it.
        ActivityController<ZeusAdsDialogActivity> tips = Robolectric.buildActivity(ZeusAdsDialogActivity.class, intent).setup();
        ShadowDialog.getLatestDialog().findViewById(activity.getResources()
                .getIdentifier("zeus_ads_tips_btn", "id", activity.getPackageName())).performClick();
        assertTrue(tips.get().isFinishing());
    }
}
