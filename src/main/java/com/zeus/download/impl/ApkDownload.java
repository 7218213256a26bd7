/*
 * Public entry for APK downloads: download forwards the activity, request and listener unchanged
 * to DownloadHelper.download, with no state or checks of its own.
 */
package com.zeus.download.impl;

import android.app.Activity;

import com.zeus.core.impl.apkinfo.DownloadHelper;
import com.zeus.download.api.OnDownloadListener;
import com.zeus.download.api.entity.ApkDownloadInfo;

/**
 * APK下载入口
 */
public abstract class ApkDownload {

    public static void download(Activity activity, ApkDownloadInfo info, OnDownloadListener listener) {
        DownloadHelper.download(activity, info, listener);
    }
}
