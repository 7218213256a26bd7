/*
 * Collects ad callbacks as short strings in arrival order, so a test can compare a whole sequence
 * with one assertEquals, and adds two helpers: a wait that polls while driving the main looper,
 * and a depth-first view search. Each callback only appends, so one instance can serve as the
 * listener for every ad type at once.
 */
package com.zeus.ads;

import android.view.View;
import android.view.ViewGroup;

import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.reward.IRewardVideoAdListener;
import com.zeus.ads.api.splash.ISplashAdListener;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The game's ad listener in the tests: it writes down every callback it gets, in order. */
public class AdEvents implements IBannerAdListener, IInterstitialAdListener, IFullScreenVideoAdListener,
        INativeAdListener, IRewardVideoAdListener, ISplashAdListener {

    /**
     * Copy-on-write so a callback on another thread can append while the test reads or iterates;
     * entries look like show:XIAOMI_AD:win, the kind first, then platform and scene where the
     * callback has them.
     */
    public final List<String> list = new CopyOnWriteArrayList<>();

    @Override
    public void onAdLoaded() {
        list.add("loaded");
    }

    @Override
    public void onAdError(int code, String msg) {
        list.add("error:" + code + ":" + msg);
    }

    @Override
    public void onAdShow(AdPlatform adPlatform, String scene) {
        list.add("show:" + adPlatform + ":" + scene);
    }

    @Override
    public void onAdClick(AdPlatform adPlatform, String scene) {
        list.add("click:" + adPlatform + ":" + scene);
    }

    @Override
    public void onAdClose(AdPlatform adPlatform, String scene) {
        list.add("close:" + adPlatform + ":" + scene);
    }

    @Override
    public void onVideoPlayStart() {
        list.add("start");
    }

    @Override
    public void onVideoPlayFinish() {
        list.add("finish");
    }

    @Override
    public void onAdReward() {
        list.add("reward");
    }

    @Override
    public void onAdRewardFailed() {
        list.add("rewardFailed");
    }

    public String last() {
        // Null when nothing has been recorded yet.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Lets the main looper and the stand-in server's answers run until done (or about 5 s). */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Sleeps 25 ms and idles the main looper each round so posted callbacks run; the condition
        // is tested once more for the return value, so a timeout shows as false.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }

    /** The first view of the given type in a view tree, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts: a root of the wanted type is returned without looking at its
        // children.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            // Children are searched in index order and the first hit wins; null when nothing in
            // the tree matches.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
