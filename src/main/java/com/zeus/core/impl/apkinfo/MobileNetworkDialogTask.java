/*
 * Shows a mandatory choice before downloading over mobile data: the dialog cannot be cancelled or
 * closed, so the user must either download now or postpone. Confirming calls
 * DownloadHelper.startDownloadDirect with the stored arguments. Postponing reports onFailed to the
 * listener and upserts a pending-download row, which DownloadHelper's network receiver replays
 * once WIFI connects.
 */
package com.zeus.core.impl.apkinfo;

import android.app.Activity;
import android.content.DialogInterface;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.db.ZeusDatabase;
import com.zeus.core.impl.model.PendingDownloadModel;
import com.zeus.core.impl.ui.dialog.ZeusDefaultDialog;
import com.zeus.download.api.OnDownloadListener;
import com.zeus.download.api.entity.ApkDownloadInfo;

class MobileNetworkDialogTask implements Runnable {
    final Activity activity;
    final ApkFileInfo apkInfo;
    final ApkDownloadInfo downloadInfo;
    final OnDownloadListener listener;

    MobileNetworkDialogTask(Activity activity, ApkFileInfo apkFileInfo, ApkDownloadInfo apkDownloadInfo, OnDownloadListener onDownloadListener) {
        this.activity = activity;
        this.apkInfo = apkFileInfo;
        this.downloadInfo = apkDownloadInfo;
        this.listener = onDownloadListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        // DownloadHelper runs this through runOnMainThread; the dialog uses the stored activity,
        // so that activity must still be valid when it is shown.
        new ZeusDefaultDialog.Builder(this.activity).setTitle("温馨提示").setMessage("当前连接的是移动网络，确认开始下载应用？").setCancelable(false).isShowClose(false).setConfirmButton("  立即下载  ", new DialogInterface.OnClickListener() { 
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                // Each button closes the dialog first, so its action runs only once per click.
                dialogInterface.cancel();
                DownloadHelper.startDownloadDirect(MobileNetworkDialogTask.this.activity, MobileNetworkDialogTask.this.apkInfo, MobileNetworkDialogTask.this.downloadInfo, MobileNetworkDialogTask.this.listener);
            }
        }).setCancelButton("WIFI自动下载", new DialogInterface.OnClickListener() { 
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                // The postponement reaches the listener as a failure, with the button label as the
                // reason.
                if (MobileNetworkDialogTask.this.listener != null) {
                    MobileNetworkDialogTask.this.listener.onFailed(MobileNetworkDialogTask.this.downloadInfo, "WIFI自动下载");
                }
                // Remember the download so it starts once WIFI is available
                ZeusSDK.getInstance().post(new Runnable() { 
                    @Override 
                    public void run() {
                        // The new model carries the fields from ApkFileInfo plus the icon URL from
                        // the original request, which the receiver needs to reload the icon later.
                        PendingDownloadModel pending = new PendingDownloadModel();
                        pending.setAppKey(MobileNetworkDialogTask.this.apkInfo.getAppKey());
                        pending.setAppName(MobileNetworkDialogTask.this.apkInfo.getAppName());
                        pending.setPackageName(MobileNetworkDialogTask.this.apkInfo.getPackageName());
                        pending.setDownloadUrl(MobileNetworkDialogTask.this.apkInfo.getDownloadUrl());
                        pending.setIconUrl(MobileNetworkDialogTask.this.downloadInfo.getIconUrl());
                        pending.setApkMd5(MobileNetworkDialogTask.this.apkInfo.getApkMd5());
                        // Upserts by package name and download URL, so postponing the same APK
                        // again refreshes the row instead of adding a duplicate.
                        PendingDownloadModel existing = ZeusDatabase.getInstance().queryPendingDownload(MobileNetworkDialogTask.this.apkInfo.getPackageName(), MobileNetworkDialogTask.this.apkInfo.getDownloadUrl());
                        if (existing != null) {
                            existing.setAppKey(pending.getAppKey());
                            existing.setAppName(pending.getAppName());
                            existing.setPackageName(pending.getPackageName());
                            existing.setDownloadUrl(pending.getDownloadUrl());
                            existing.setIconUrl(pending.getIconUrl());
                            existing.setApkMd5(pending.getApkMd5());
                            // The existing row takes its timestamp from the model just created, so
                            // the refreshed row carries the new postponement time.
                            existing.setTimestamp(pending.getTimestamp());
                            ZeusDatabase.getInstance().updatePendingDownload(existing);
                            return;
                        }
                        ZeusDatabase.getInstance().insertPendingDownload(pending);
                    }
                });
            }
        }).build().show();
    }
}
