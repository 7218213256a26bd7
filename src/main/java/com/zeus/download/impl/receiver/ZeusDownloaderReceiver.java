/*
 * Resumes queued APK downloads when the continue_download_action broadcast arrives. onReceive
 * hands the work to ZeusSDK.post. That runnable reads every pending download from ZeusDatabase and
 * turns each one that has a package name and a URL into an ApkFileInfo. It starts each download
 * with DownloadHelper.downloadApk on the main thread and then clears the pending table.
 */
package com.zeus.download.impl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.apkinfo.ApkFileInfo;
import com.zeus.core.impl.apkinfo.DownloadHelper;
import com.zeus.core.impl.db.ZeusDatabase;
import com.zeus.core.impl.model.PendingDownloadModel;
import com.zeus.log.api.LogUtils;

import java.util.List;

/**
 * 继续下载广播：收到 continue_download_action 后开始等待中的下载
 */
public class ZeusDownloaderReceiver extends BroadcastReceiver {
    private static final String TAG = "com.zeus.download.impl.receiver.ZeusDownloaderReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG, "[onReceive] " + intent.getAction());
        // Other actions are logged above and ignored; only this one resumes downloads.
        if (!"continue_download_action".equals(intent.getAction())) {
            return;
        }
        // The database read and the loop run in the posted runnable, so onReceive itself returns
        // at once.
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<PendingDownloadModel> pendingDownloads = ZeusDatabase.getInstance().getAllPendingDownloads();
                if (pendingDownloads == null || pendingDownloads.isEmpty()) {
                    return;
                }
                for (PendingDownloadModel pending : pendingDownloads) {
                    // Entries without a package name or download URL cannot be started and are
                    // skipped.
                    if (!TextUtils.isEmpty(pending.getPackageName()) && !TextUtils.isEmpty(pending.getDownloadUrl())) {
                        // A new final ApkFileInfo is made for each entry because each main-thread
                        // runnable captures its own.
                        final ApkFileInfo apkFileInfo = new ApkFileInfo();
                        apkFileInfo.setAppKey(pending.getAppKey());
                        apkFileInfo.setAppName(pending.getAppName());
                        apkFileInfo.setPackageName(pending.getPackageName());
                        apkFileInfo.setDownloadUrl(pending.getDownloadUrl());
                        apkFileInfo.setApkMd5(pending.getApkMd5());
                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                DownloadHelper.downloadApk(apkFileInfo, true, null, null);
                            }
                        });
                    }
                }
                // Cleared once every entry has been posted, skipped ones included, so a later
                // broadcast does not start the same downloads again.
                ZeusDatabase.getInstance().clearPendingDownloads();
            }
        });
    }
}
