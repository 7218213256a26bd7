package com.zeus.ads;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.impl.api.entity.AdParam;
import com.zeus.ads.impl.plugin.AdPluginManager;
import com.zeus.ads.impl.request.AdConfigLoader;
import com.zeus.ads.impl.request.LoadCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.proxy.RequestProxy;
import com.zeus.core.impl.support.GameStart;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the game with the Xiaomi ad plug-in (zeus_ads_plugin_config: xiaomi=MiAd) after consent.
 * The build carries no readable default ad params, so the plug-in is taken up at the ads module's
 * start only with the params an earlier session loaded from the server (ZeusCache ad_param_xiaomi).
 */
public class XiaomiAds {

    public static Activity start() throws Exception {
        Activity activity = GameStart.game().get();
        final AdParam[] loaded = new AdParam[1];
        AdConfigLoader.loadAdParams(RequestProxy.fixUrl("/api/client/v1/direct/admgmt/channel/loadAdParam")
                + "?appKey=zeus_demo_app_key&channel=xiaomi&adChannel=xiaomi&platVersion=v1", new LoadCallback<AdParam>() {
            @Override
            public void onSuccess(AdParam data) {
                loaded[0] = data;
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                throw new AssertionError(errCode + ":" + errMsg);
            }
        });
        AdEvents.waitFor(() -> loaded[0] != null);
        ZeusCache.getInstance().saveString("ad_param_xiaomi", JSON.toJSONString(loaded[0]));
        AdEvents.reset(AdPluginManager.class, "sInstance");
        AdEvents.reset(ZeusAds.class, "instance");
        ZeusAds.getInstance().init(RuntimeEnvironment.getApplication());
        if (AdPluginManager.getInstance().getPlugins().isEmpty()) {
            throw new AssertionError("the xiaomi ad plug-in was not taken up");
        }
        // MiMo reports its init on the main thread.
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
