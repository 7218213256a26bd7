/*
 * Shows one banner ad for the caller and places it on screen. show() runs on the main thread
 * through ZeusPlatform, checks the activity and the network, takes a banner from the ad plugin,
 * wires innerListener into it and hands it a container built by createContainer. createContainer
 * keeps one layout per activity in layoutCache. It attaches that layout to the activity's content
 * view or to the window manager, depending on the platform, and tracks the visible layout in
 * currentContainer. innerListener passes every banner event on to the caller's listener, and
 * destroy() detaches and clears all of this state.
 */
package com.zeus.ads.api.adimpl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zeus.ads.api.banner.BannerGravity;
import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.banner.IZeusBannerAd;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.IAdPlugin;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.api.utils.ToastUtils;
import com.zeus.core.api.ZeusPlatform;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A process-wide singleton reached through getInstance(). show, hide and destroy change its fields
 * inside main-thread runnables, while setAdListener writes listener directly on the caller's
 * thread.
 */
public class BannerAdManager implements IZeusBannerAd {
    private static final String TAG = "com.zeus.ads.api.adimpl.BannerAdManager";

    private static BannerAdManager instance;

    /**
     * Guards only the creation of instance in getInstance.
     */
    private static final Object LOCK = new Object();


    private IAdPlugin adPlugin;
    /**
     * A weak reference to the activity last passed to show, so the manager holds it only weakly;
     * destroy clears it.
     */
    private WeakReference activityRef;
    /**
     * The caller's listener; it may be null, so every relay checks it first.
     */
    private IBannerAdListener listener;
    private String adScene;// 广告场景
    /**
     * destroy treats each value here as a map whose values are IBannerAd objects, and destroys
     * them.
     */
    private Map containerCache;
    /**
     * Attached to every banner this manager shows. Each callback logs, then reads the listener
     * field at the moment of the event, so a later setAdListener or destroy changes where events
     * go.
     */
    private IBannerAdListener innerListener = new IBannerAdListener() {
        @Override
        public void onAdClick(AdPlatform adPlatform, String adScene) {
            Log.d(TAG, "[banner ad onAdClick] adPlatform=" + adPlatform + ",scene=" + adScene);

            if (listener != null) {
                listener.onAdClick(adPlatform, adScene);
            }
        }

        @Override
        public void onAdClose(AdPlatform adPlatform, String adScene) {
            Log.d(TAG, "[banner ad onAdClose] adPlatform=" + adPlatform + ",scene=" + adScene);

            if (listener != null) {
                listener.onAdClose(adPlatform, adScene);
            }
        }

        @Override
        public void onAdError(int errorCode, String errorMsg) {
            Log.w(TAG, "[banner ad onAdError] code=" + errorCode + ",msg=" + errorMsg);

            if (listener != null) {
                listener.onAdError(errorCode, errorMsg);
            }
        }

        @Override
        public void onAdLoaded() {
            Log.d(TAG, "[banner ad onAdLoaded] ");

            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdShow(AdPlatform adPlatform, String adScene) {
            Log.d(TAG, "[banner ad onAdShow] adPlatform=" + adPlatform + ",scene=" + adScene);

            if (listener != null) {
                listener.onAdShow(adPlatform, adScene);
            }
        }
    };
    /**
     * The banner from the latest show that got past the activity and network checks; hide and
     * destroy act on it.
     */
    private IBannerAd bannerAd;
    /**
     * Set by createContainer to the layout that was visible before, when it differs from the new
     * one; otherwise null.
     */
    private ViewGroup previousContainer;
    private ViewGroup currentContainer;
    /**
     * Gravity.TOP or Gravity.BOTTOM, taken from the last show call.
     */
    private int gravity;
    /**
     * Holds two maps, under the keys "FrameLayout" and "RelativeLayout", each mapping an
     * activity's hashCode (boxed Integer) to the layout reused for that activity.
     */
    private Map layoutCache;

    private BannerAdManager() {
        containerCache = new HashMap(1);

        layoutCache = new HashMap(2);
        // These keys must match the strings createContainer uses, because it casts the looked-up
        // value to Map without a null check.
        layoutCache.put("FrameLayout", new HashMap(1));
        layoutCache.put("RelativeLayout", new HashMap(1));
    }

    /**
     * Double-checked creation: the unsynchronized first check skips the lock once an instance
     * exists, and the second check inside the lock stops two racing threads from both constructing
     * one.
     */
    public static BannerAdManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new BannerAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns this activity's cached layout, attached and visible, or null when the window-manager
     * branch cannot add it. Either way it updates previousContainer and currentContainer before
     * returning.
     */
    private ViewGroup createContainer(AdPlatform platform, Activity activity, int gravity) {
        ViewGroup newContainer;
        // The activity's content view; only the FrameLayout branch adds to it.
        ViewGroup parent = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);

        // UC_AD and GDT_AD get a RelativeLayout added as a separate window. Every other platform,
        // including TEST from TestAdPluginAdapter, gets a FrameLayout inside the content view.
        if (platform == AdPlatform.UC_AD || platform == AdPlatform.GDT_AD) {
            RelativeLayout relativeLayout = (RelativeLayout) ((Map) this.layoutCache.get("RelativeLayout")).get(activity.hashCode());
            if (relativeLayout == null) {
                relativeLayout = new RelativeLayout(activity);
                ((Map) this.layoutCache.get("RelativeLayout")).put(activity.hashCode(), relativeLayout);
            }

            // Top stays top, any other value becomes bottom, both centred horizontally.
            int fixGravity = gravity == Gravity.TOP ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            // Wrap-content window placed by fixGravity. FLAG_NOT_FOCUSABLE keeps the banner window
            // from taking input focus.
            WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
            mLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            mLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            mLayoutParams.gravity = fixGravity;
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            WindowManager mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (mWindowManager != null) {
                try {
                    // A view can be added to the window manager only once. Removing an attached
                    // cached layout first lets it be re-added with the new params, such as a
                    // changed gravity.
                    if (relativeLayout.getParent() != null) {
                        mWindowManager.removeView(relativeLayout);
                    }
                    mWindowManager.addView(relativeLayout, mLayoutParams);
                    newContainer = relativeLayout;
                } catch (Exception e) {
                    e.printStackTrace();
                    newContainer = null;
                }
            } else {
                newContainer = null;
            }
        } else {
            FrameLayout frameLayout = (FrameLayout) ((Map) this.layoutCache.get("FrameLayout")).get(activity.hashCode());
            if (frameLayout == null) {
                frameLayout = new FrameLayout(activity);
                ((Map) this.layoutCache.get("FrameLayout")).put(activity.hashCode(), frameLayout);
            }

            int fixGravity;
            if (gravity == Gravity.TOP) {
                fixGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else {
                fixGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }

            // A view that already has a parent cannot be added again. Removing first lets the
            // cached layout be re-added with fresh gravity; removeView does nothing when the
            // layout is not a child.
            parent.removeView(frameLayout);

            // Wrap-content size, so the banner's own size decides the area, pinned top or bottom
            // and centred.
            parent.addView(frameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, fixGravity));

            newContainer = frameLayout;
        }

        // Example: a show on activity A, then on activity B. A's layout differs from B's, so it is
        // set GONE and kept in previousContainer. Showing again on B finds the same layout, equals
        // holds, and nothing is hidden.
        previousContainer = null;
        if (currentContainer != null && !currentContainer.equals(newContainer)) {
            currentContainer.setVisibility(View.GONE);
            previousContainer = currentContainer;
        }
        currentContainer = newContainer;

        // The check is needed because newContainer is null when the window branch failed.
        if (currentContainer != null) {
            currentContainer.setVisibility(View.VISIBLE);
        }

        return currentContainer;
    }

    @Override
    public void destroy() {
        Log.d(TAG, "[banner ad destroy] ");

        // The listener is cleared first, so a close event raised by bannerAd.hide() reaches
        // innerListener but is not forwarded to the caller.
        ZeusPlatform.getInstance().runOnMainThread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                listener = null;
                if (bannerAd != null) {
                    // The banner is hidden and detached but not destroyed. adPlugin is kept, so a
                    // later show asks the same plugin again.
                    bannerAd.hide();
                    bannerAd.setAdListener(null);
                    bannerAd = null;
                }

                if (activityRef != null) {
                    activityRef.clear();
                    activityRef = null;
                }

                // Each ad's listener is detached before its destroy, so teardown raises no
                // callbacks.
                if (containerCache != null) {
                    Iterator iterator = containerCache.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();

                        Map containerMap = (Map) entry.getValue();
                        if (containerMap != null && containerMap.size() > 0) {
                            Iterator innerIterator = containerMap.entrySet().iterator();
                            while (innerIterator.hasNext()) {
                                Map.Entry innerEntry = (Map.Entry) innerIterator.next();
                                IBannerAd adObject = (IBannerAd) innerEntry.getValue();
                                if (adObject != null) {
                                    adObject.setAdListener(null);
                                    adObject.destroy();
                                }
                            }
                            containerMap.clear();
                        }
                    }
                    containerCache.clear();
                }

                // Only the inner maps are emptied. The two keys stay, so createContainer's lookups
                // still find a map after destroy.
                if (layoutCache != null) {
                    for (Object layoutMap : layoutCache.values()) {
                        ((Map) layoutMap).clear();
                    }
                }
                previousContainer = null;
                currentContainer = null;
            }
        });
    }

    @Override
    public void hide() {
        Log.d(TAG, "[banner ad hide] ");

        // Hides the current banner but keeps bannerAd, listener and the layouts, so show can be
        // called again.
        ZeusPlatform.getInstance().runOnMainThread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (bannerAd != null) {
                    bannerAd.hide();
                }
            }
        });
    }

    @Override
    public void setAdListener(IBannerAdListener listener) {
        Log.d(TAG, "[banner ad setAdListener] " + listener);

        // Set directly rather than on the main thread; innerListener picks it up at the next
        // event.
        this.listener = listener;
    }

    @Override
    public void show(Activity activity, BannerGravity bannerGravity, String adScene) {
        Log.d(TAG, "[call show banner ad] " + adScene);

        ZeusPlatform.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // With a null activity, error 1301 is reported and no state changes.
                if (activity == null) {
                    if (listener != null) {
                        listener.onAdError(1301, "activity is null.");
                    }
                    Log.e(TAG, "[banner ad error] activity is null.");
                    return;
                }

                // Activity, gravity and scene are stored before the network check, so they reflect
                // this call even when it stops there.
                activityRef = new WeakReference(activity);
                if (bannerGravity == BannerGravity.TOP) {
                    gravity = Gravity.TOP;
                } else {
                    gravity = Gravity.BOTTOM;
                }

                BannerAdManager.this.adScene = adScene;

                // Shows a long toast with the scene, or one asking for a scene id when the scene
                // is null or empty.
                if (!TextUtils.isEmpty(adScene)) {
                    ToastUtils.showLong(activity, "广告场景：" + adScene);
                } else {
                    ToastUtils.showLong(activity, "广告场景未传，请传入广告场景id！");
                }

                // With no network, error 2004 is reported and the method returns before any banner
                // is requested; the previous banner is left as it was.
                if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
                    if (listener != null) {
                        listener.onAdError(2004, "the network is unavailable.");
                    }
                    Log.e(TAG, "[banner ad error] the network is unavailable.");
                    return;
                }

                // Created on first use and kept for the life of the singleton, even across
                // destroy.
                if (adPlugin == null) {
                    adPlugin = new TestAdPluginAdapter();
                }

                // The fixed key "default" means TestAdPluginAdapter hands back one cached banner
                // per activity whatever adScene is; the real scene is passed to show instead.
                bannerAd = adPlugin.getBannerAd(activity, "default");
                // Set on every call, because destroy sets the listener to null on a banner that
                // the plugin cache may return again.
                bannerAd.setAdListener(innerListener);

                // createContainer runs before the banner's show, so the container swap and
                // visibility changes happen before the banner is placed.
                bannerAd.show(activity, createContainer(adPlugin.getAdPlatform(), activity, gravity), adScene);
            }
        });
    }
}
