/*
 * Receives the stages of one APK download, and each call names the ApkDownloadInfo it concerns.
 * Progress and pause calls also carry the total and downloaded lengths.
 */
package com.zeus.download.api;

import com.zeus.download.api.entity.ApkDownloadInfo;

/**
 * APK下载状态回调
 */
public interface OnDownloadListener {
    void onStart(ApkDownloadInfo info, int state);

    void onProgress(ApkDownloadInfo info, int state, int totalLength, int downloadLength);

    void onPause(ApkDownloadInfo info, int state, int totalLength, int downloadLength);

    void onComplete(ApkDownloadInfo info, int state);

    void onError(ApkDownloadInfo info, int state, Throwable t);

    void onFailed(ApkDownloadInfo info, String msg);
}
