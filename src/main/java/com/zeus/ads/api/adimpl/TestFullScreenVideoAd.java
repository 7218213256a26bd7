/*
 * Simulates a full-screen video ad by starting ZeusRewardVideoActivity and passing on playback
 * events. The constructor registers a VideoPlayListener with VideoManager under instanceId, and
 * show() sends that same id as the video id in its VideoAdData. Each playback callback goes to
 * whichever listener is set at that moment. destroy() clears the listener and removes the
 * registration.
 */
package com.zeus.ads.api.adimpl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zeus.ads.api.activity.ZeusRewardVideoActivity;
import com.zeus.ads.api.entity.VideoAdData;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.video.VideoManager;
import com.zeus.ads.api.video.VideoPlayListener;

import java.io.File;

/**
 * 测试全屏视频实现类
 *
 */
public class TestFullScreenVideoAd implements IFullScreenVideoAd {
    private String adScene;
    /**
     * Built from toString(); it is the VideoManager callback key and the video id sent in show.
     */
    private String instanceId;
    private IFullScreenVideoAdListener listener;

    public TestFullScreenVideoAd(Activity activity, String adScene) {
        instanceId = this.toString();

        // Registered at construction, before any listener is set, so each callback checks the
        // listener when its event arrives.
        VideoManager.registerCallback(instanceId, new VideoPlayListener() {
            @Override
            public void onPlayFinish() {
                if (listener != null) {
                    listener.onVideoPlayFinish();
                }
            }

            @Override
            public void onPlayError(int errorCode, String message) {
                if (listener != null) {
                    listener.onAdError(errorCode, message);
                }
            }

            @Override
            public void onVideoClose() {
                if (listener != null) {
                    listener.onAdClose(AdPlatform.TEST, TestFullScreenVideoAd.this.adScene);
                }
            }

            @Override
            public void onVideoClick() {
                if (listener != null) {
                    listener.onAdClick(AdPlatform.TEST, TestFullScreenVideoAd.this.adScene);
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

        VideoManager.removeCallback(instanceId);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void load(OnAdLoadListener loadListener) {
        // Reports loaded at once, without any network work.
        if (loadListener != null) {
            loadListener.onAdLoaded();
        }
    }

    @Override
    public void setAdListener(IFullScreenVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdScene(String adScene) {
        this.adScene = adScene;
    }

    @Override
    public void show(Activity activity, String adScene) {
        // Stored so later close and click events carry this call's scene.
        this.adScene = adScene;

        VideoAdData videoAdData = new VideoAdData();
        videoAdData.setPackageName(activity.getPackageName());
        videoAdData.setGameName("测试测试");
        videoAdData.setTitle("测试测试");
        videoAdData.setDesc("广告广告广告广告");
        videoAdData.setVideoId(instanceId);

        // Uses the locally cached video when its path is non-empty and the file exists; otherwise
        // it falls back to a fixed remote URL.
        String videoPath = VideoManager.getVideoCachePath(activity.getApplicationContext());
        if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
            videoAdData.setVideoUrl(videoPath);
        } else {
            videoAdData.setVideoUrl("http://docs.example/sdk/download/video.mp4");
        }
        videoAdData.setCanSkip(true);

        Intent intent = new Intent(activity, ZeusRewardVideoActivity.class);
        intent.putExtra("video_data", videoAdData);
        activity.startActivity(intent);

        // onAdShow fires right after the activity is started, without waiting for playback; the
        // real start arrives later through onVideoPlayStart.
        if (listener != null) {
            listener.onAdShow(AdPlatform.TEST, this.adScene);
        }
    }
}
