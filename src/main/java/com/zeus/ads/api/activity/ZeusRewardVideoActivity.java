/*
 * Full-screen player for one video ad, read from the intent's video_data extra. onCreate builds
 * the views and starts async preparation. onPrepared, onResume and onPause then decide together
 * when the player runs, using the playing and resumed flags, and playStartSent makes the
 * play-start event go out once, from whichever callback starts playback first. Completion or error
 * ends playback and shows close; close reports closing once and finishes. The surface callbacks
 * attach and detach the display, and onDestroy releases the player.
 */
package com.zeus.ads.api.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.zeus.ads.api.entity.VideoAdData;
import com.zeus.ads.api.surface.AspectRatioSurfaceView;
import com.zeus.ads.api.surface.SurfaceCallbackWrapper;
import com.zeus.ads.api.video.VideoManager;
import com.zeus.log.api.LogUtils;

/**
 * 视频广告播放页面。播放 video_data 中的视频，经 VideoManager 的广播把开始、点击、结束、错误和关闭
 * 事件回传给以 videoId 注册了监听的广告。不可跳过的视频播完才显示关闭按钮。
 */
public class ZeusRewardVideoActivity extends Activity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "com.zeus.ads.api.activity.ZeusRewardVideoActivity";

    private VideoAdData videoAdData;
    private MediaPlayer mediaPlayer;
    private AspectRatioSurfaceView surfaceView;
    private View closeView;
    /**
     * True from preparation until completion or error; only then do onPause and onResume pause or
     * restart the player.
     */
    private boolean playing;
    /**
     * Set on the first close, so a second tap or back press sends no second close event.
     */
    private boolean closed;
    /**
     * Tracks whether the activity is in the foreground, so that a player prepared while paused
     * waits for onResume to start.
     */
    private boolean resumed;
    private boolean playStartSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without video_data there is nothing to play, and the activity finishes at once; the null
        // checks in onPause, onResume, onBackPressed and onDestroy cover this early return.
        videoAdData = (VideoAdData) getIntent().getSerializableExtra("video_data");
        if (videoAdData == null) {
            LogUtils.e(TAG, "[video data is null] ");
            finish();
            return;
        }
        // Layout and view ids are resolved by name at runtime through getIdentifier, against the
        // app's own package.
        setContentView(getResources().getIdentifier("zeus_ads_activity_reward_video", "layout", getPackageName()));
        surfaceView = (AspectRatioSurfaceView) findViewById(getId("zeus_ads_video_surface"));
        closeView = findViewById(getId("zeus_ads_video_close"));
        ((TextView) findViewById(getId("zeus_ads_video_title"))).setText(videoAdData.getTitle());
        ((TextView) findViewById(getId("zeus_ads_video_desc"))).setText(videoAdData.getDesc());
        findViewById(getId("zeus_ads_video_info")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoManager.sendVideoClick(getApplicationContext(), videoAdData.getVideoId());
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Skippable ads show close from the start; otherwise close stays hidden until completion
        // or an error.
        closeView.setVisibility(videoAdData.isCanSkip() ? View.VISIBLE : View.GONE);

        // The wrapper is built around this activity's surface callbacks, which attach the player
        // once the surface exists.
        surfaceView.getHolder().addCallback(new SurfaceCallbackWrapper(this));

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(videoAdData.getVideoUrl());
            // prepareAsync returns at once, and onPrepared runs later when the source is ready.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.e(TAG, "[video play error] " + e.getMessage());
            // A bad source or a failed prepare call goes through the same onError path as a player
            // error, with MEDIA_ERROR_UNKNOWN and extra 0.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private int getId(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Passes the video's own width and height to the surface view.
        surfaceView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
        playing = true;
        // If the activity is paused at this moment, playback waits: onResume sees playing set,
        // starts the player and sends the play-start event there instead.
        if (resumed) {
            mp.start();
            playStartSent = true;
            VideoManager.sendPlayStart(getApplicationContext(), videoAdData.getVideoId());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playing = false;
        // Once the video has played through, close is shown even for ads that cannot be skipped.
        closeView.setVisibility(View.VISIBLE);
        VideoManager.sendPlayFinish(getApplicationContext(), videoAdData.getVideoId());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playing = false;
        closeView.setVisibility(View.VISIBLE);
        VideoManager.sendPlayError(getApplicationContext(), videoAdData.getVideoId(), what, "video play error, extra=" + extra);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, and no finish event follows an error.
        return true;
    }

    /**
     * 关闭视频，只回传一次关闭事件
     */
    private void close() {
        if (!closed) {
            closed = true;
            VideoManager.sendVideoClose(getApplicationContext(), videoAdData.getVideoId());
        }
        // finish runs on every call, even when the close event was already sent.
        finish();
    }

    @Override
    public void onBackPressed() {
        // 关闭按钮可见时才允许返回
        if (closeView != null && closeView.getVisibility() == View.VISIBLE) {
            // close() sends the close event and finishes; super.onBackPressed is never called, so
            // back does nothing while close is hidden.
            close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // After completion or an error, playing is false, so a finished player is not paused.
        if (mediaPlayer != null && playing) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (mediaPlayer != null && playing) {
            mediaPlayer.start();
            // This covers a player prepared while the activity was paused; later resumes after a
            // pause only restart playback, with no second event.
            if (!playStartSent) {
                playStartSent = true;
                VideoManager.sendPlayStart(getApplicationContext(), videoAdData.getVideoId());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Releasing the player and nulling the field makes the null checks in the surface and
            // lifecycle callbacks skip it afterwards.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Attaches the player to the new surface; until then the player has no display.
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // The player's display is cleared when the surface goes away.
            mediaPlayer.setDisplay(null);
        }
    }
}
