/*
 * Relays video playback events to registered listeners over LocalBroadcastManager, and copies a
 * bundled video into the app cache. initialize must run first. It keeps the application context,
 * creates and registers a single VideoCallbackReceiver, and starts a thread that copies the asset.
 * registerCallback and removeCallback act on that receiver and do nothing while it is null. The
 * send methods broadcast intents with the action, id and event type that the receiver dispatches
 * by id. unregisterCallbackReceiver clears the receiver, so a later initialize registers a new
 * one.
 */
package com.zeus.ads.api.video;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.log.api.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 视频管理类
 */
public abstract class VideoManager {

    private static final String LOG_TAG = "com.zeus.ads.api.video.VideoManager";

    /**
     * Application context kept from initialize; the copy thread and unregisterCallbackReceiver use
     * it, so no activity is held here.
     */
    private static Context appContext;

    private static VideoCallbackReceiver callbackReceiver;

    // 视频文件在缓存目录下的相对路径
    private static String relativeVideoPath = File.separator + "zeus_ads" + File.separator + "zeus_ads_video.mp4";

    /**
     * Appends the relative path to the cache directory, giving
     * <cacheDir>/zeus_ads/zeus_ads_video.mp4; returns null for a null context.
     */
    public static String getVideoCachePath(Context context) {
        if (context != null) {
            String cacheDir = context.getCacheDir().getAbsolutePath();
            return cacheDir + relativeVideoPath;
        }
        return null;
    }

    /**
     * Cuts at the last separator, so "a/b/c.mp4" gives "a/b". A path with no separator, a null
     * path or an empty path is returned unchanged.
     */
    public static String getParentFolder(String absolutePath) {
        if (absolutePath == null || absolutePath.length() == 0) {
            return absolutePath;
        }

        int separatorPosition = absolutePath.lastIndexOf(File.separator);
        if (separatorPosition != -1) {
            absolutePath = absolutePath.substring(0, separatorPosition);
        }
        return absolutePath;
    }

    /**
     * 通过广播方式将视频点击事件回传给注册了相应监听的容器组件
     *
     * @param context Zeus_ads 当前运行的容器上下文
     * @param id      注册监听视频播放的唯一标记, 由容器设计者自定义
     */
    public static void sendVideoClick(Context context, String id) {
        // Each send method builds a new intent with the same action and id extra and differs only
        // in event_type; the receiver switches on that value.
        Intent intent = new Intent();
        intent.setAction("zeus_ads_video_callback_action");
        intent.putExtra("zeus_ads_video_id", id);
        intent.putExtra("event_type", "video_click");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 通过广播方式将视频播放错误事件回传给注册相应监听的容器组件
     *
     * @param context   Zeus_ads 当前运行的容器上下文
     * @param id        注册监听视频播放的唯一标记, 由容器设计者自定义
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    public static void sendPlayError(Context context, String id, int errorCode, String errorMsg) {
        Intent intent = new Intent();
        intent.setAction("zeus_ads_video_callback_action");
        intent.putExtra("zeus_ads_video_id", id);
        intent.putExtra("event_type", "video_play_error");
        // Read back with getIntExtra and a default of -1, so this must stay an int extra.
        intent.putExtra("extra_code", errorCode);
        intent.putExtra("extra_msg", errorMsg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 通过广播方式将视频播放回调事件回传给注册了相应监听的容器组件
     *
     * @param context Zeus_ads 当前运行的容器上下文
     * @param id      注册监听视频播放的唯一标记, 由容器设计者自定义
     */
    public static void sendPlayStart(Context context, String id) {
        Intent intent = new Intent();
        intent.setAction("zeus_ads_video_callback_action");
        intent.putExtra("zeus_ads_video_id", id);
        intent.putExtra("event_type", "video_play_start");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 通过广播方式将视频播放结束事件回传给注册了相应监听的容器组件
     *
     * @param context Zeus_ads 当前运行的容器上下文
     * @param id      注册监听视频播放的唯一标记, 由容器设计者自定义
     */
    public static void sendPlayFinish(Context context, String id) {
        Intent intent = new Intent();
        intent.setAction("zeus_ads_video_callback_action");
        intent.putExtra("zeus_ads_video_id", id);
        intent.putExtra("event_type", "video_play_finish");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Dispatched by the receiver to onVideoClose of the listener registered under id.
     */
    public static void sendVideoClose(Context context, String id) {
        Intent intent = new Intent();
        intent.setAction("zeus_ads_video_callback_action");
        intent.putExtra("zeus_ads_video_id", id);
        intent.putExtra("event_type", "video_close");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 注册一个插件的内部视频播放回调事件监听
     *
     * @param id       注册监听视频播放的唯一标记, 由容器设计者自定义
     * @param listener 事件监听器
     */
    public static void registerCallback(String id, VideoPlayListener listener) {
        // Ignored when the id is empty, the listener is null, or no receiver exists (before
        // initialize or after unregisterCallbackReceiver).
        if (!TextUtils.isEmpty(id) && listener != null && callbackReceiver != null) {
            callbackReceiver.addCallback(id, listener);
        }
    }

    /**
     * 删除一个插件的内部视频播放回调事件监听映射的项
     *
     * @param id 注册监听视频播放的唯一标记
     */
    public static void removeCallback(String id) {
        if (!TextUtils.isEmpty(id) && callbackReceiver != null) {
            callbackReceiver.removeCallback(id);
        }
    }

    /**
     * 注册回调广播接收器, 并在需要时将视频文件拷贝到缓存目录
     *
     * @param context 容器场景上下文
     */
    public static void initialize(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();

            // Repeated calls register no second receiver, but each call still replaces appContext
            // and starts another copy thread.
            if (callbackReceiver == null) {
                // 注册广播接收器实例, 用于在视频播放过程中接受监听事件
                callbackReceiver = new VideoCallbackReceiver();
                // 注册广播接收监听
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("zeus_ads_video_callback_action");
                LocalBroadcastManager.getInstance(context).registerReceiver(callbackReceiver, intentFilter);
                LogUtils.d(LOG_TAG, "[video player callback receiver register] ");
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 将Assets中的视频文件拷贝到缓存目录下, 以便视频插件使用
                    if (appContext != null) {
                        // The copy runs only when ZeusPlatform reports isNeedPackage.
                        if (ZeusPlatform.getInstance().isNeedPackage()) {
                            try {
                                String path = getVideoCachePath(appContext);
                                if (!TextUtils.isEmpty(path)) {
                                    File file = new File(path);
                                    // An existing file is reused, so the asset is copied only
                                    // while the cached file is absent.
                                    if (!file.exists()) {
                                        ensureParentDirExists(path);
                                        FileOutputStream outputStream = new FileOutputStream(file);
                                        InputStream inputStream = appContext.getAssets().open("zeus_ads_video.mp4");
                                        byte[] buffer = new byte[1024];
                                        int readCount;
                                        // Copies in 1 KB chunks until read returns -1 at the end
                                        // of the asset.
                                        while ((readCount = inputStream.read(buffer)) > 0) {
                                            outputStream.write(buffer, 0, readCount);
                                        }
                                        inputStream.close();
                                        outputStream.flush();
                                        outputStream.close();
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Returns true if the parent directory already exists or mkdirs creates it, and false for an
     * empty name or a failed mkdirs. initialize ignores the result; a missing directory surfaces
     * as an IOException from FileOutputStream, which the thread catches.
     */
    public static boolean ensureParentDirExists(String fileName) {
        boolean exists = false;
        if (TextUtils.isEmpty(fileName)) {
            return exists;
        }

        String name = getParentFolder(fileName);
        File parent = new File(name);
        LogUtils.d(LOG_TAG, "[folderName] " + name);
        if (parent.exists() && parent.isDirectory()) {
            exists = true;
        } else {
            exists = parent.mkdirs();
        }
        return exists;
    }

    /**
     * 取消注册回调广播接收器
     */
    public static void unregisterCallbackReceiver() {
        // Unregistration needs both the receiver and the context stored by initialize; without
        // them, only the reference below is cleared.
        if (callbackReceiver != null && appContext != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(callbackReceiver);
            LogUtils.d(LOG_TAG, "[video player callback receiver unregister] ");
        }
        // 重新复值为null是为了当调用过一次 unregisterCallbackReceiver 之后,
        // 又调用也可以initialize重新生成 CallbackReceiver 的实例对象
        callbackReceiver = null;
    }
}
