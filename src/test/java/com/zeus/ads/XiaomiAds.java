package com.zeus.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.zeus.ads.impl.block.AdSceneConfigManager;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.login.LoginHelper;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.support.GameStart;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.entity.UserInfo;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the game as a new user would, with the Xiaomi ad plug-in (zeus_ads_plugin_config: xiaomi=MiAd):
 * the ads module takes MiAd up with the shipped default params (zeus_ads_default_params), MiMo starts
 * on consent, and the sign-in has the ads module ask the server for the params and the scene config.
 */
public class XiaomiAds {

    /**
     * Returns the game's activity once sign-in has settled or the wait has run out.
     */
    public static Activity start() throws Exception {
        Activity activity = GameStart.game().get();
        signIn(activity);
        return activity;
    }

    /** The game's sign-in, as after a restart of the app. */
    public static void signIn(Activity activity) throws Exception {
        LoginManager.setAuth(false);
        // A one-element array, so the listener can hand the user id out.
        final String[] result = new String[1];
        LoginHelper.login(activity, new OnLoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                result[0] = userInfo.getUserId();
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                throw new AssertionError(code + ":" + msg);
            }
        });
        // The channel's sign-in waits for the device id lookup, which ends on the main thread's clock;
        // then the server's params and scene config, and MiMo's init, arrive on the main thread.
        for (int i = 0; i < 200 && !(result[0] != null && AdSceneConfigManager.hasAdConfig()
                && !TextUtils.isEmpty(ZeusCache.getInstance().getString("ad_param_xiaomi"))); i++) {
            // Each round sleeps 20 ms for background work and runs 50 ms of main-looper clock.
            // After 200 rounds the loop ends without failing, so callers check the state
            // themselves.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
