/*
 * Runs each ad type through the test plug-in that serves ads when ad plug-ins are off, checking
 * the callback order an AdEvents listener records. Views are located by their place in the layout
 * (the last child of the content view, the first RelativeLayout in a dialog) and clicked by child
 * index, so a layout change in the plug-in breaks these tests. The video tests give
 * ShadowMediaPlayer a media entry for the plug-in's video address, build ZeusRewardVideoActivity
 * from the intent the game activity started, and advance the main looper's clock to play it.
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
import android.widget.RelativeLayout;

import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.activity.ZeusRewardVideoActivity;
import com.zeus.ads.api.banner.BannerGravity;
import com.zeus.core.impl.app.PlatformParams;
import com.zeus.core.impl.support.GameStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * A game without ad plug-ins (ZEUS_ADD_AD off): the ads come from the test plug-in of ads.api.adimpl.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TestPluginAdsTest {

    private final AdEvents events = new AdEvents();
    private Activity activity;

    @Before
    public void startGame() throws Exception {
        // The meta data flag is written after the start but before any ad call the tests make.
        activity = GameStart.game().get();
        PlatformParams.getMetaData().putString("ZEUS_ADD_AD", "false");
    }

    @Test
    public void bannerShowsAtTheBottomAndReportsClickAndClose() {
        ZeusAds.getInstance().setBannerAdListener(events);
        ZeusAds.getInstance().showBannerAd(activity, BannerGravity.BOTTOM, "home");
        ShadowLooper.idleMainLooper();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner's container is the last child added to the content view; its first child is
        // the banner, whose child 1 is the close button.
        FrameLayout container = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        RelativeLayout banner = (RelativeLayout) container.getChildAt(0);
        banner.performClick();
        banner.getChildAt(1).performClick();
        assertEquals(Arrays.asList("loaded", "show:TEST:home", "click:TEST:home", "close:TEST:home"), events.list);
    }

    @Test
    public void interstitialShowsInADialogOnlyAfterLoading() {
        // Destroying first means no interstitial is loaded, so the first show must fail with not
        // loaded.
        ZeusAds.getInstance().destroyInterstitialAd();
        ZeusAds.getInstance().setInterstitialAdListener(events);
        ZeusAds.getInstance().showInterstitialAd(activity, "pause");
        ShadowLooper.idleMainLooper();
        ZeusAds.getInstance().loadInterstitialAd(activity);
        ZeusAds.getInstance().showInterstitialAd(activity, "pause");
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AdEvents.find(dialog.getWindow().getDecorView(), RelativeLayout.class).getChildAt(1).performClick();
        assertEquals(Arrays.asList("error:1402:interstitial ad is not loaded.", "loaded", "show:TEST:pause",
                "close:TEST:pause"), events.list);
    }

    @Test
    public void nativeAdShowsInTheGamesContainer() {
        FrameLayout container = new FrameLayout(activity);
        ZeusAds.getInstance().setNativeAdListener(events);
        // The native ad goes into the game's own container, which must then hold exactly one view.
        ZeusAds.getInstance().loadAndShowNativeAd(activity, container, "list");
        ShadowLooper.idleMainLooper();
        assertEquals(1, container.getChildCount());
        ZeusAds.getInstance().hideNativeAd();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("loaded", "show:TEST:list", "close:TEST:list"), events.list);
    }

    @Test
    public void fullScreenVideoPlaysInTheVideoScreen() {
        // MediaInfo(1000, 500): a 1000 ms video that takes 500 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://docs.example/sdk/download/video.mp4"),
                new ShadowMediaPlayer.MediaInfo(1000, 500));
        ZeusAds.getInstance().setFullScreenVideoAdListener(events);
        ZeusAds.getInstance().loadAndShowFullScreenVideoAd(activity, "level");
        ShadowLooper.idleMainLooper();
        // Sent to the background while the video still prepares, it waits and starts when back.
        ActivityController<ZeusRewardVideoActivity> video = Robolectric.buildActivity(ZeusRewardVideoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().pause();
        // After 1 s the 500 ms preparation is over, yet no start is recorded while the screen is
        // paused.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("loaded", "show:TEST:level"), events.list);
        video.resume();
        // Resumed, the 1000 ms video plays through within the 2 s advanced here, giving start and
        // finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        video.get().findViewById(id("zeus_ads_video_close")).performClick();
        ShadowLooper.idleMainLooper();
        // A full-screen video reports no reward or rewardFailed entry.
        assertEquals(Arrays.asList("loaded", "show:TEST:level", "start", "finish", "close:TEST:level"), events.list);
    }

    @Test
    public void rewardVideoRewardsOnlyAWatchedVideo() {
        DataSource video = DataSource.toDataSource("http://sdk-docs.example/sdk/download/video.mp4");
        // No preparation delay, so the video starts as soon as the screen is set up.
        ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo(1000, 0));
        ZeusAds.getInstance().setRewardVideoAdListener(events);
        ZeusAds.getInstance().loadAndShowRewardVideoAd(activity, "revive");
        ShadowLooper.idleMainLooper();
        ZeusRewardVideoActivity screen = playVideo();
        screen.findViewById(id("zeus_ads_video_close")).performClick();
        ShadowLooper.idleMainLooper();
        // The reward arrives after close, not at finish.
        assertEquals(Arrays.asList("loaded", "show:TEST:revive", "start", "finish", "close:TEST:revive", "reward"),
                events.list);

        // A video that cannot be played is not rewarded.
        events.list.clear();
        // The same address now throws an IOException when the player is given it; the error
        // carries code 1 and extra 0, and close is followed by rewardFailed instead of reward.
        ShadowMediaPlayer.addException(video, new IOException("no video"));
        ZeusAds.getInstance().loadAndShowRewardVideoAd(activity, "revive");
        ShadowLooper.idleMainLooper();
        screen = playVideo();
        screen.findViewById(id("zeus_ads_video_close")).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("loaded", "show:TEST:revive", "error:1:video play error, extra=0",
                "close:TEST:revive", "rewardFailed"), events.list);
    }

    private ZeusRewardVideoActivity playVideo() {
        // The screen must be the one the game activity started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZeusRewardVideoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ZeusRewardVideoActivity> controller = Robolectric.buildActivity(ZeusRewardVideoActivity.class, intent);
        controller.setup();
        ShadowLooper.idleMainLooper();
        // Advancing 2 s lets a 1000 ms video run to its end before the test closes the screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return controller.get();
    }

    private int id(String name) {
        // Looks the id up by name under the game's package; 0 if no such id.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
