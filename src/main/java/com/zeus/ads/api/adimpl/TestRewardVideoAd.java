/*
 * Fakes a reward video ad by launching the SDK's video player activity with built-in test data. It
 * turns the player's events into reward ad callbacks; those events arrive through a callback
 * registered with VideoManager under this object's id. Playing the video to the end arms the
 * reward, and closing the player then reports onAdReward or onAdRewardFailed. destroy drops the
 * app listener and removes the registered callback.
 */
package com.zeus.ads.api.adimpl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zeus.ads.api.activity.ZeusRewardVideoActivity;
import com.zeus.ads.api.entity.VideoAdData;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.reward.IRewardVideoAdListener;
import com.zeus.ads.api.video.VideoManager;
import com.zeus.ads.api.video.VideoPlayListener;

import java.io.File;

/**
 * TestRewardVideoAd
 * 测试激励视频广告实现类
 */
public class TestRewardVideoAd implements IRewardVideoAd {

    private IRewardVideoAdListener listener;
    private String scene;
    /**
     * Used both as the VideoManager callback key and as the video id in the data sent to the
     * player, which links the player's events to this ad.
     */
    private final String videoId = this.toString();
    /**
     * True once playback has finished since the last show; it decides between onAdReward and
     * onAdRewardFailed when the player closes.
     */
    private boolean rewarded;

    public TestRewardVideoAd(Activity activity, String adSlotId) {
        VideoManager.registerCallback(videoId, new VideoPlayListener() {
            @Override
            public void onPlayFinish() {
                if (listener != null) {
                    listener.onVideoPlayFinish();
                }
                rewarded = true;
            }

            @Override
            public void onPlayError(int errCode, String errMsg) {
                if (listener != null) {
                    listener.onAdError(errCode, errMsg);
                }
            }

            @Override
            public void onVideoClose() {
                if (listener != null) {
                    listener.onAdClose(AdPlatform.TEST, scene);
                }

                // onAdClose is sent first, then the reward outcome; a video closed before
                // onPlayFinish reports onAdRewardFailed.
                if (rewarded) {
                    if (listener != null) {
                        listener.onAdReward();
                    }
                } else {
                    if (listener != null) {
                        listener.onAdRewardFailed();
                    }
                }
            }

            @Override
            public void onVideoClick() {
                if (listener != null) {
                    listener.onAdClick(AdPlatform.TEST, scene);
                }
            }

            @Override
            public void onPlayStart() {
                if (listener != null) {
                    listener.onVideoPlayStart();
                }
            }
        });
    }

    @Override
    public void destroy() {
        listener = null;
        // Removing the callback stops player events from reaching this object after destroy.
        VideoManager.removeCallback(videoId);
    }

    @Override
    public boolean isReady() {
        // Always ready, since this test ad has nothing to load.
        return true;
    }

    @Override
    public void load(OnAdLoadListener listener) {
        if (listener != null) {
            // Reports success at once, and only when a listener is given.
            listener.onAdLoaded();
        }
    }

    @Override
    public void setAdListener(IRewardVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        this.scene = scene;
    }

    @Override
    public void show(Activity activity, String scene) {
        this.scene = scene;
        VideoAdData videoAdData = new VideoAdData();
        videoAdData.setPackageName(activity.getPackageName());
        videoAdData.setGameName("测试测试");
        videoAdData.setTitle("测试测试");
        videoAdData.setDesc("广告广告广告广告");
        videoAdData.setVideoId(videoId);
        String videoCacheUrl = VideoManager.getVideoCachePath(activity.getApplicationContext());
        // Plays the cached video file if its path is non-empty and the file exists; otherwise it
        // streams from a fixed remote address.
        if (TextUtils.isEmpty(videoCacheUrl) || !new File(videoCacheUrl).exists()) {
            videoAdData.setVideoUrl("http://sdk-docs.example/sdk/download/video.mp4");
        } else {
            videoAdData.setVideoUrl(videoCacheUrl);
        }
        videoAdData.setCanSkip(false);
        Intent intent = new Intent(activity, ZeusRewardVideoActivity.class);
        intent.putExtra("video_data", videoAdData);
        activity.startActivity(intent);

        // onAdShow is reported right after the player activity is requested, before any playback
        // event.
        if (listener != null) {
            listener.onAdShow(AdPlatform.TEST, this.scene);
        }

        // rewarded is reset after the launch. startActivity returns before the new activity
        // starts, so the reset comes ahead of the player's onPlayFinish.
        rewarded = false;
    }
}
