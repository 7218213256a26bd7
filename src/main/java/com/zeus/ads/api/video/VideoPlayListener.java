/*
 * Callbacks that VideoCallbackReceiver invokes for a registered video id's start, error, finish,
 * close and click events.
 */
package com.zeus.ads.api.video;

/**
 * 视频播放进度监听回调接口定义
 */
public interface VideoPlayListener {

    void onPlayStart();

    void onPlayError(int errorCode, String errorMessage);

    void onPlayFinish();

    void onVideoClose();

    void onVideoClick();
}
