/*
 * Serves native ads through one shared manager. load only checks the activity and the network,
 * then marks the manager ready. Each show posts its work to the main thread, checks its arguments
 * and toasts the scene; if the manager is ready, it asks a lazily created plugin adapter for a
 * native ad under the "default" slot and shows it in a container. The ad reports back through
 * listenerProxy, which logs each callback, forwards it to the app's listener and clears ready on
 * onAdShow, so each load allows one shown ad. The positioned show builds its own container inside
 * the activity's content frame. The singleton's ready flag, listener and current ad are shared by
 * all callers, and they change inside main-thread runnables.
 */
package com.zeus.ads.api.adimpl;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.nativead.IZeusNativeAd;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.IAdPlugin;
import com.zeus.ads.api.utils.DimensUtils;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.api.utils.ToastUtils;
import com.zeus.core.api.ZeusPlatform;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK广告模块内部NativeAdManager管理类
 */
public class NativeAdManager implements IZeusNativeAd {

    private static final String TAG = "com.zeus.ads.api.adimpl.NativeAdManager";
    /**
     * Held weakly so that the process-wide singleton does not keep a finished activity from being
     * garbage collected.
     */
    private WeakReference activityRef;
    private static NativeAdManager INSTANCE;
    private static final Object LOCK = new Object();
    private INativeAd nativeAd;
    private INativeAdListener listener;
    /**
     * Set only by load after its checks pass and cleared only by listenerProxy.onAdShow;
     * showInGroup refuses to show while it is false.
     */
    private boolean ready;
    private String scene;
    private IAdPlugin adPlugin;
    /**
     * Maps an activity's hashCode to the FrameLayout that the positioned show puts ads in; that
     * show clears the map before adding, so it holds at most one entry.
     */
    private Map layoutCache = new HashMap(1);
    //SDK加载广告监听回调
    private INativeAdListener listenerProxy = new INativeAdListener() {

        @Override
        public void onAdClick(AdPlatform adPlatform, String scene) {
            Log.d(TAG, "[native ad onAdClick] adPlatform=" + adPlatform + ",scene=" + scene);
            if (listener != null) {
                listener.onAdClick(adPlatform, scene);
            }
        }

        @Override
        public void onAdClose(AdPlatform adPlatform, String scene) {
            Log.d(TAG, "[native ad onAdClose] adPlatform=" + adPlatform + ",scene=" + scene);
            if (listener != null) {
                listener.onAdClose(adPlatform, scene);
            }
        }

        @Override
        public void onAdError(int errCode, String errMsg) {
            Log.e(TAG, "[native ad onAdError] code=" + errCode + ",msg=" + errMsg);
            if (listener != null) {
                listener.onAdError(errCode, errMsg);
            }
        }

        @Override
        public void onAdLoaded() {
            Log.d(TAG, "[native ad onAdLoaded] ");
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdShow(AdPlatform adPlatform, String scene) {
            Log.d(TAG, "[native ad onAdShow] adPlatform=" + adPlatform + ",scene=" + scene);
            // Clearing ready here means a second show needs another load; without it one load
            // could show any number of ads.
            ready = false;
            if (listener != null) {
                listener.onAdShow(adPlatform, scene);
            }
        }
    };

    private NativeAdManager() {
    }

    /**
     * Double-checked: the unsynchronized check skips the lock once the instance exists, and the
     * second check under LOCK stops two threads that both saw null from building two managers.
     */
    public static NativeAdManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new NativeAdManager();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void destroy() {
        Log.d(TAG, "[native ad destroy] ");
        // Teardown runs as a main-thread task, like the show paths that set nativeAd. ready is
        // left as it is, so a later show can still succeed without a new load; because adPlugin is
        // cleared, that show builds a new adapter.
        ZeusPlatform.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (nativeAd != null) {
                    nativeAd.destroy();
                    nativeAd = null;
                }
                listener = null;
                adPlugin = null;
            }
        });
    }

    @Override
    public void hide() {
        Log.d(TAG, "[native ad hide] ");
        ZeusPlatform.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no ad has been shown yet or after destroy has cleared
                // nativeAd.
                if (nativeAd != null) {
                    nativeAd.hide();
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        Log.d(TAG, "[native ad isReady] " + ready);
        return ready;
    }

    @Override
    public void load(final Activity activity) {
        Log.d(TAG, "[load native ad] ");
        ZeusPlatform.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // Error 1501 goes to the listener only if one is set; the failure is logged either
                // way and ready stays unchanged.
                if (activity == null) {
                    if (listener != null) {
                        listener.onAdError(1501, "activity is null.");
                    }
                    Log.e(TAG, "[native ad error] activity is null.");
                    return;
                }

                activityRef = new WeakReference<>(activity);

                // With no network the load fails with 2004 and ready keeps its old value, so a
                // ready flag from an earlier load still lets show proceed.
                if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
                    if (listener != null) {
                        listener.onAdError(2004, "the network is unavailable.");
                    }
                    Log.e(TAG, "[native ad error] the network is unavailable.");
                    return;
                }

                // No ad is fetched here; loading only marks the manager ready and reports
                // onAdLoaded, and the ad itself is requested from the plugin at show time.
                ready = true;

                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    @Override
    public void loadAndShow(Activity activity, ViewGroup adContainer, String scene) {
        // load comes first because showInGroup fails with 1502 unless a load has already set
        // ready.
        load(activity);
        show(activity, adContainer, scene);
    }

    @Override
    public void loadAndShow(Activity activity, String scene, int x, int y, int width, int height) {
        load(activity);
        show(activity, scene, x, y, width, height);
    }

    @Override
    public void setAdListener(INativeAdListener listener) {
        Log.d(TAG, "[native ad setAdListener] " + listener);
        this.listener = listener;
    }

    @Override
    public void show(final Activity activity, final ViewGroup adContainer, final String scene) {
        Log.d(TAG, "[call show native ad] " + scene);

        ZeusPlatform.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null activity is reported as 1501 and a null container as 1503; both return
                // before the scene is stored or the toast shown.
                if (activity == null) {
                    if (listener != null) {
                        listener.onAdError(1501, "activity is null.");
                    }
                    Log.e(TAG, "[native ad error] activity is null.");
                    return;
                } else if (adContainer == null) {
                    if (listener != null) {
                        listener.onAdError(1503, "native ad container is null.");
                    }
                    Log.e(TAG, "[native ad error] activity is null.");
                    return;
                }

                activityRef = new WeakReference<>(activity);

                NativeAdManager.this.scene = scene;

                // The toast shows the scene, or asks for a scene id when the scene is null or
                // empty; show carries on in both cases.
                if (!TextUtils.isEmpty(scene)) {
                    ToastUtils.showLong(activity, "广告场景：" + scene);
                } else {
                    ToastUtils.showLong(activity, "广告场景未传，请传入广告场景id！");
                }

                showInGroup(activity, adContainer, scene);
            }
        });
    }

    /**
     * Shared last step of both show paths, called from their main-thread runnables. Each call asks
     * the plugin for a fresh native ad and replaces nativeAd, which is the ad that hide and
     * destroy later act on.
     */
    private void showInGroup(Activity activity, final ViewGroup adContainer, final String scene) {
        if (!ready) {
            if (listener != null) {
                listener.onAdError(1502, "native ad is not loaded.");
            }
            Log.e(TAG, "[native ad is not loaded] please load ad first before show ad.");
            return;
        }

        // The adapter is made on first use and made again after destroy has cleared it.
        if (adPlugin == null) {
            adPlugin = new TestAdPluginAdapter();
        }

        nativeAd = adPlugin.getNativeAd(activity, "default");
        // The listener is attached before show so that callbacks fired during show, such as
        // onAdShow, reach listenerProxy and clear ready.
        nativeAd.setAdListener(listenerProxy);
        nativeAd.show(activity, adContainer, scene);
    }

    @Override
    public void show(final Activity activity, final String scene, final int x, final int y, final int width, final int height) {
        Log.d(TAG, "[call show native ad] " + scene);

        ZeusPlatform.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {

                if (activity == null) {
                    if (listener != null) {
                        listener.onAdError(1501, "activity is null.");
                    }
                    Log.e(TAG, "[native ad error] activity is null.");
                    return;
                }

                activityRef = new WeakReference<>(activity);

                NativeAdManager.this.scene = scene;

                if (!TextUtils.isEmpty(scene)) {
                    ToastUtils.showLong(activity, "广告场景：" + scene);
                } else {
                    ToastUtils.showLong(activity, "广告场景未传，请传入广告场景id！");
                }

                Log.d(TAG, "[native ad] x=" + x + " ,y=" + y + " ,width=" + width + " ,height=" + height);

                // Negative coordinates become positive margins, e.g. x = -50 gives a left margin
                // of 50.
                int paddingLeft = x;
                int paddingTop = y;
                if (paddingLeft < 0) {
                    paddingLeft = -paddingLeft;
                }
                if (paddingTop < 0) {
                    paddingTop = -paddingTop;
                }

                // The activity's content frame is the parent that the ad layout is added to.
                FrameLayout frameLayout = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);

                FrameLayout layout = (FrameLayout) layoutCache.get(activity.hashCode());
                // A cached layout is reused only for the same activity hashCode; a different
                // activity gets a new layout, and the old entry is dropped.
                if (layout == null) {
                    layout = new FrameLayout(activity);
                    layoutCache.clear();
                    layoutCache.put(activity.hashCode(), layout);
                }

                // The layout is detached before it is added again because a view can have only one
                // parent, and addView throws if the view is still attached from an earlier show.
                layout.setVisibility(View.GONE);
                frameLayout.removeView(layout);

                ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(width, height);
                // The right and bottom margins fill the rest of the window so the box keeps its
                // size. With a window width of 1080, x = 100 and width = 600, the right margin is
                // 1080 - 100 - 600 = 380; a box wider than the space left past x gives a negative
                // margin.
                params.setMargins(paddingLeft, paddingTop, DimensUtils.getWindowWidth(activity) - paddingLeft - width, DimensUtils.getWindowHeight(activity) - paddingTop - height);
                frameLayout.addView(layout, params);

                // The ad goes into this positioned layout instead of a caller-supplied container.
                showInGroup(activity, layout, scene);
            }
        });
    }

}
