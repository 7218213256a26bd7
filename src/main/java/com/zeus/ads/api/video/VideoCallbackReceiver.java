/*
 * Receives local broadcasts that carry a video id and an event type, looks up the listener
 * registered under that id, and calls the VideoPlayListener method for that event. Listeners are
 * added and removed through addCallback and removeCallback, keyed by id, so adding an id that is
 * already present replaces the earlier listener. A broadcast with another action, a missing type
 * or id, an unknown type, or no registered listener is ignored.
 */
package com.zeus.ads.api.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 对注册自己的监听进行管理的视频播放回调广播接收器
 */
public class VideoCallbackReceiver extends BroadcastReceiver {
    /**
     * Raw, unsynchronized map from id String to VideoPlayListener; add and remove write it, and
     * onReceive reads it.
     */
    private HashMap callbackMap = new HashMap();

    public VideoCallbackReceiver() {
    }

    public void removeCallback(String id) {
        if (this.callbackMap != null) {
            this.callbackMap.remove(id);
        }
    }

    public void addCallback(String id, VideoPlayListener listener) {
        if (this.callbackMap != null) {
            this.callbackMap.put(id, listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String type = intent.getStringExtra("event_type");
        String id = intent.getStringExtra("zeus_ads_video_id");
        // The action, extra keys and type strings must match those written by the VideoManager
        // send methods, or events are dropped here.
        if ("zeus_ads_video_callback_action".equals(action) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)) {
            VideoPlayListener listener;
            if ("video_play_start".equals(type)) {
                if (this.callbackMap != null) {
                    listener = (VideoPlayListener) this.callbackMap.get(id);
                    if (listener != null) {
                        listener.onPlayStart();
                    }
                }
            } else if ("video_click".equals(type)) {
                if (this.callbackMap != null) {
                    listener = (VideoPlayListener) this.callbackMap.get(id);
                    if (listener != null) {
                        listener.onVideoClick();
                    }
                }
            } else if ("video_close".equals(type)) {
                if (this.callbackMap != null) {
                    listener = (VideoPlayListener) this.callbackMap.get(id);
                    if (listener != null) {
                        listener.onVideoClose();
                    }
                }
            } else if ("video_play_finish".equals(type)) {
                if (this.callbackMap != null) {
                    listener = (VideoPlayListener) this.callbackMap.get(id);
                    if (listener != null) {
                        listener.onPlayFinish();
                    }
                }
            } else if ("video_play_error".equals(type)) {
                // The code falls back to -1 when the extra is absent, and the message may be null.
                int errorCode = intent.getIntExtra("extra_code", -1);
                String errorMessage = intent.getStringExtra("extra_msg");
                if (this.callbackMap != null) {
                    listener = (VideoPlayListener) this.callbackMap.get(id);
                    if (listener != null) {
                        listener.onPlayError(errorCode, errorMessage);
                    }
                }
            }
        }

    }
}
