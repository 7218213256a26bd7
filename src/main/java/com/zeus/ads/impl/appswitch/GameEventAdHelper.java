/*
 * Turns SDK event ids into ad actions through one listener set on the event manager. Id 1 (logged
 * as game exit) shows an "exit" fullscreen video after 500 ms, ids 4 and 5 (pay cancel or failure)
 * show a "pay" one at once, and id 2 refreshes ad parameters and loads scene config. Every id
 * except 2 clears fullscreenAllowed, which SwitchAdHelper reads on stop and resume, so clearing it
 * suppresses the next switch ad.
 */
package com.zeus.ads.impl.appswitch;

import com.zeus.ads.impl.block.AdSceneConfigManager;
import com.zeus.ads.impl.fullscreen.FullScreenVideoManager;
import com.zeus.ads.impl.params.AdParamManager;
import com.zeus.ads.impl.session.AdSession;
import com.zeus.core.impl.ZeusEventManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.OnZeusEventListener;
import com.zeus.log.api.LogUtils;

/**
 * 游戏事件触发的全屏广告，例如退出、支付取消时显示的全屏广告，
 * 跟切后台的处理有关联，同时也与切后台的处理互斥。
 */
public abstract class GameEventAdHelper {

    private static final String TAG = "com.zeus.ads.impl.appswitch.GameEventAdHelper";

    /**
     * Shared with SwitchAdHelper, whose onResume sets it back to true each time, so a cleared
     * value only lasts until the game next returns to the foreground.
     */
    public static boolean fullscreenAllowed = true;

    public static void registerEventListener() {
        ZeusEventManager.getInstance().setOnZeusEventListener(new OnZeusEventListener() {
            @Override
            public void onEvent(int eventId, String msg) {
                if (eventId == 1) {
                    //游戏退出时展示全屏广告
                    fullscreenAllowed = false;//直接通过接口调用防止广告形式的Activity展示导致游戏退后台引起的回调影响
                    LogUtils.d(TAG, "[game exit, show fullscreen video ad] ");
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The package check runs inside the delayed task, so for id 1 the flag
                            // is cleared even when no ad is then shown; ids 4 and 5 check before
                            // touching the flag.
                            if (!ZeusSDK.getInstance().isNeedPackage()) {
                                showFullscreenAd("exit");
                            }
                        }
                    }, 500L);
                } else if (eventId == 2) {
                    //配置
                    LogUtils.d(TAG, "[auth success,load ad config] ");
                    AdParamManager.refresh();
                    AdSceneConfigManager.loadAdSceneConfig();
                } else if (eventId == 5 || eventId == 4) {
                    if (!ZeusSDK.getInstance().isNeedPackage()) {
                        //接收到支付取消或支付失败回调，展示全屏广告
                        fullscreenAllowed = false;//直接通过接口调用防止广告形式的Activity展示导致游戏退后台引起的回调影响
                        // Id 4 keeps this label and id 5 overrides it; both request the same "pay"
                        // scene ad.
                        String payType = "pay cancel";
                        if (eventId == 5) {
                            payType = "pay failed";
                        }
                        LogUtils.d(TAG, "[" + payType + ", show fullscreen video ad] ");
                        showFullscreenAd("pay");
                    }
                } else if (eventId == 3 || eventId == 6) {
                    //这些事件下不允许展示切换广告
                    fullscreenAllowed = false;//直接通过接口调用防止广告形式的Activity展示导致游戏退后台引起的回调影响
                } else if (eventId == 7) {
                    fullscreenAllowed = false;//标记不允许展示切换广告
                }
            }
        });
    }

    /**
     * 展示全屏视频广告
     */
    private static void showFullscreenAd(String scene) {
        FullScreenVideoManager.getInstance().showAdWhenReady(AdSession.getInstance().getActivity(), scene, true);
    }

}
