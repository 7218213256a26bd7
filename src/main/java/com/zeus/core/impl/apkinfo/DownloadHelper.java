/*
 * Downloads, verifies, caches and installs APK files for the SDK's public download entry point.
 * download() checks its input and prepares an icon bitmap, then checkAndDownload() either reuses
 * an APK already on disk or picks a path by network type: no network fails, WIFI downloads at
 * once, and any other type asks the user through MobileNetworkDialogTask. Each download runs
 * through DownloadManager with a DownloadTaskListener, whose completion leads to an MD5 check, a
 * record in the finished-downloads table and an install intent. Static state holds the application
 * context, the save directory and two broadcast receivers. init() must run before the rest,
 * because it sets the context and registers the receiver that starts postponed downloads once WIFI
 * returns.
 */
package com.zeus.core.impl.apkinfo;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.db.ZeusDatabase;
import com.zeus.core.impl.download.DownloadManager;
import com.zeus.core.impl.download.DownloadPathUtils;
import com.zeus.core.impl.R.FileUtils2;
import com.zeus.core.impl.network.HttpRequests;
import com.zeus.core.impl.model.DownloadFinishModel;
import com.zeus.core.impl.model.PendingDownloadModel;
import com.zeus.core.impl.thread.ThreadDispatcher;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.download.api.OnDownloadListener;
import com.zeus.download.api.entity.ApkDownloadInfo;
import com.zeus.download.impl.receiver.ZeusDownloaderReceiver;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.zeus.log.api.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.List;

public abstract class DownloadHelper {
    private static final String TAG = "com.zeus.core.impl.apkinfo.DownloadHelper";
    /**
     * Application context set by init(); receiver registration, FileProvider lookup and installs
     * all read it, and each of them does nothing or fails while it is null.
     */
    private static Context appContext;
    /**
     * APK directory built by initSaveFileDir(); getApkFilePath() uses it to build paths, so it
     * must be set before any path is derived.
     */
    private static String saveDir;
    private static boolean resumed;
    /**
     * Null means not registered; the register and unregister helpers test it, so each receiver is
     * registered at most once until it is unregistered.
     */
    private static NetworkStateReceiver networkStateReceiver;
    private static ZeusDownloaderReceiver downloaderReceiver;

    /**
     * Bridges the FileDownloader task callbacks to the caller's OnDownloadListener and to
     * analytics, and starts verification and install on completion.
     */
    private static class DownloadTaskListener extends FileDownloadListener {
        /**
         * Holds the caller's listener weakly, so a running download does not keep it alive; once
         * it is collected, or if none was given, every callback skips the listener and only logs.
         */
        private WeakReference listenerRef;
        private ApkFileInfo apkFileInfo;
        private ApkDownloadInfo downloadInfo;

        public DownloadTaskListener(ApkFileInfo apkFileInfo, ApkDownloadInfo apkDownloadInfo, OnDownloadListener onDownloadListener) {
            this.apkFileInfo = apkFileInfo;
            this.downloadInfo = apkDownloadInfo;
            if (onDownloadListener != null) {
                this.listenerRef = new WeakReference(onDownloadListener);
            }
        }

        @Override
        protected void completed(BaseDownloadTask baseDownloadTask) {
            LogUtils.d(DownloadHelper.TAG, "[completed] " + this + ":" + baseDownloadTask.getId());
            // Downloads resumed from the pending list pass a null ApkDownloadInfo, so they record
            // no analytics finish event.
            if (this.downloadInfo != null) {
                AnalyticsManager.getInstance().onDownloadFinish(this.downloadInfo.getAppKey());
            }
            // The listener hears onComplete before the MD5 check runs, so it reports success even
            // for a file that verification deletes later.
            WeakReference weakReference = this.listenerRef;
            if (!(weakReference == null || weakReference.get() == null)) {
                ((OnDownloadListener) this.listenerRef.get()).onComplete(this.downloadInfo, baseDownloadTask.getId());
            }
            // Verification and install failures are caught here so they do not escape the download
            // library's callback.
            try {
                DownloadHelper.onDownloadComplete(baseDownloadTask, this.apkFileInfo, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void error(BaseDownloadTask baseDownloadTask, Throwable e) {
            LogUtils.e(DownloadHelper.TAG, "[error] " + this + ":" + baseDownloadTask.getId());
            WeakReference weakReference = this.listenerRef;
            if (weakReference != null && weakReference.get() != null) {
                ((OnDownloadListener) this.listenerRef.get()).onError(this.downloadInfo, baseDownloadTask.getId(), e);
            }
        }

        @Override
        protected void paused(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
            LogUtils.d(DownloadHelper.TAG, "[paused] " + this + ":" + baseDownloadTask.getId() + ",totalBytes=" + totalBytes + ",soFarBytes=" + soFarBytes);
            WeakReference weakReference = this.listenerRef;
            if (weakReference != null && weakReference.get() != null) {
                ((OnDownloadListener) this.listenerRef.get()).onPause(this.downloadInfo, baseDownloadTask.getId(), soFarBytes, totalBytes);
            }
        }

        @Override
        protected void pending(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
            LogUtils.d(DownloadHelper.TAG, "[pending] " + this + ":" + baseDownloadTask.getId() + ",totalBytes=" + totalBytes + ",soFarBytes=" + soFarBytes);
        }

        @Override
        protected void progress(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
            LogUtils.d(DownloadHelper.TAG, "[progress] " + this + ":" + baseDownloadTask.getId() + ",totalBytes=" + totalBytes + ",soFarBytes=" + soFarBytes);
            WeakReference weakReference = this.listenerRef;
            if (weakReference != null && weakReference.get() != null) {
                ((OnDownloadListener) this.listenerRef.get()).onProgress(this.downloadInfo, baseDownloadTask.getId(), soFarBytes, totalBytes);
            }
        }

        @Override
        protected void started(BaseDownloadTask baseDownloadTask) {
            LogUtils.d(DownloadHelper.TAG, "[started] " + this + ":" + baseDownloadTask.getId());
            WeakReference weakReference = this.listenerRef;
            if (weakReference != null && weakReference.get() != null) {
                ((OnDownloadListener) this.listenerRef.get()).onStart(this.downloadInfo, baseDownloadTask.getId());
            }
        }

        @Override
        protected void warn(BaseDownloadTask baseDownloadTask) {
            LogUtils.w(DownloadHelper.TAG, "[warn] " + this + ":" + baseDownloadTask.getId());
        }
    }

    /**
     * Checks that the downloaded file exists, then in a posted task verifies its MD5 and records
     * it in the finished-downloads table, and schedules the install one second later. When the MD5
     * does not match, the file is deleted and neither the record nor the install happens.
     */
    private static void onDownloadComplete(final BaseDownloadTask baseDownloadTask, final ApkFileInfo apkFileInfo, final boolean z) {
        LogUtils.d(TAG, "[downloadComplete] " + baseDownloadTask.getTargetFilePath());
        final File file = new File(baseDownloadTask.getTargetFilePath());
        // If the target path is missing or is a directory, the method ends silently, with nothing
        // recorded and no install.
        if (file.isFile() && file.exists()) {
            LogUtils.d(TAG, "[download file size] " + file.length());
            ZeusSDK.getInstance().post(new Runnable() { 
                @Override
                public void run() {
                    // A null apkFileInfo skips both verification and the database record, but the
                    // install below still runs.
                    if (apkFileInfo != null && !DownloadHelper.matchesMd5(file, apkFileInfo.getApkMd5())) {
                        LogUtils.e(DownloadHelper.TAG, "[apk md5 mismatch] " + file.getAbsolutePath());
                        FileUtils2.deleteFile(file.getAbsolutePath());
                        return;
                    }
                    // Upserts by package name plus download URL, so downloading the same APK again
                    // overwrites the stored path, size and task id instead of adding a second row.
                    if (apkFileInfo != null) {
                        DownloadFinishModel queryFinishedDownload = ZeusDatabase.getInstance().queryFinishedDownload(apkFileInfo.getPackageName(), apkFileInfo.getDownloadUrl());
                        if (queryFinishedDownload == null) {
                            DownloadFinishModel downloadFinishModel = new DownloadFinishModel();
                            downloadFinishModel.setAppName(apkFileInfo.getAppName());
                            downloadFinishModel.setPackageName(apkFileInfo.getPackageName());
                            downloadFinishModel.setDownloadUrl(apkFileInfo.getDownloadUrl());
                            downloadFinishModel.setNotificationId(baseDownloadTask.getId());
                            downloadFinishModel.setFilePath(baseDownloadTask.getTargetFilePath());
                            downloadFinishModel.setFileSize(file.length());
                            ZeusDatabase.getInstance().insertFinishedDownload(downloadFinishModel);
                        } else {
                            queryFinishedDownload.setAppName(apkFileInfo.getAppName());
                            queryFinishedDownload.setPackageName(apkFileInfo.getPackageName());
                            queryFinishedDownload.setDownloadUrl(apkFileInfo.getDownloadUrl());
                            queryFinishedDownload.setNotificationId(baseDownloadTask.getId());
                            queryFinishedDownload.setFilePath(baseDownloadTask.getTargetFilePath());
                            queryFinishedDownload.setFileSize(file.length());
                            ZeusDatabase.getInstance().updateFinishedDownload(queryFinishedDownload);
                        }
                    }
                    // The install is delayed by 1000 ms on the main thread and uses the
                    // application context, so it does not depend on the activity that started the
                    // download still being alive.
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() { 
                        @Override
                        public void run() {
                            DownloadHelper.installApk(DownloadHelper.appContext, file);
                        }
                    }, 1000L);
                }
            });
        }
    }

    /**
     * Streams the file through MD5 in 8 KB chunks and compares the lowercase hex digest with the
     * expected value.
     */
    private static boolean matchesMd5(File file, String expectedMd5) {
        // An empty or null expected checksum turns verification off, so any file passes.
        if (TextUtils.isEmpty(expectedMd5)) {
            return true;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            // Each byte is masked to 0..255 before formatting; for example the byte -1 becomes
            // 0xff and prints as "ff", so the 16-byte digest always gives 32 hex characters.
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            // The expected value is trimmed and compared without case, so an uppercase checksum or
            // one with surrounding spaces still matches.
            return sb.toString().equalsIgnoreCase(expectedMd5.trim());
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or digest error counts as a mismatch, which makes onDownloadComplete delete
            // the file.
            return false;
        }
    }

    /**
     * Names the file after the MD5 of the download URL, so one URL always maps to the same file;
     * download, cache lookup and isDownloaded all rely on this. It reads saveDir, so
     * initSaveFileDir() must have run first.
     */
    private static String getApkFilePath(String downloadUrl) {
        return saveDir + File.separator + FileDownloadUtils.md5(downloadUrl) + ".apk";
    }

    private static void registerNetworkReceiver() {
        // Requires init() to have set appContext; before that, this call does nothing.
        if (appContext != null && networkStateReceiver == null) {
            networkStateReceiver = new NetworkStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            appContext.registerReceiver(networkStateReceiver, intentFilter);
            LogUtils.d(TAG, "NetworkState register");
        }
    }

    private static void registerDownloaderReceiver() {
        if (appContext != null && downloaderReceiver == null) {
            downloaderReceiver = new ZeusDownloaderReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("continue_download_action");
            // From API 34, receivers registered at runtime for non-system broadcasts need an
            // export flag, so the custom action is registered as not exported and only this app
            // can deliver it.
            if (Build.VERSION.SDK_INT >= 34) {
                appContext.registerReceiver(downloaderReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(downloaderReceiver, intentFilter);
            }
            LogUtils.d(TAG, "ZeusDownloaderReceiver register");
        }
    }

    private static void unregisterNetworkReceiver() {
        // Clearing the field after unregistering lets a later init() register a fresh receiver.
        if (appContext != null && networkStateReceiver != null) {
            appContext.unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
            LogUtils.d(TAG, "NetworkState unregister");
        }
    }

    private static void unregisterDownloaderReceiver() {
        if (appContext != null && downloaderReceiver != null) {
            appContext.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
            LogUtils.d(TAG, "ZeusDownloaderReceiver unregister");
        }
    }

    /**
     * Opens the system package installer for the file, and returns quietly for a null context, a
     * null or missing file, or a directory.
     */
    private static void installApk(Context context, File file) {
        if (context == null || file == null || !file.exists() || file.isDirectory()) {
            return;
        }
        Intent installIntent = null;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT > 23) {
                intent.setDataAndType(FileProvider.getUriForFile(context.getApplicationContext(), DownloadPathUtils.getFileProviderAuthority(appContext), file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            installIntent = intent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If building the intent failed, for example because the file lies outside the provider's
        // configured paths, installIntent stays null and nothing is launched.
        if (installIntent != null) {
            try {
                context.startActivity(installIntent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run before downloads; keeping only the application context means no activity is held in
     * static state.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        resumed = false;
        registerNetworkReceiver();
        registerDownloaderReceiver();
        // Cleans up in the background: each finished-download record older than the cutoff has its
        // file and its row deleted, and newer records stay untouched.
        ThreadDispatcher.getInstance().post(new Runnable() { 
            @Override
            public void run() {
                List<DownloadFinishModel> allFinishedDownloads = ZeusDatabase.getInstance().getAllFinishedDownloads();
                if (allFinishedDownloads != null && !allFinishedDownloads.isEmpty()) {
                    for (DownloadFinishModel downloadFinishModel : allFinishedDownloads) {
                        long timestamp = downloadFinishModel.getTimestamp();
                        // cached apk files older than 7 days are removed
                        if (System.currentTimeMillis() - timestamp > 604800000L) {
                            String filePath = downloadFinishModel.getFilePath();
                            FileUtils2.deleteFile(filePath);
                            ZeusDatabase.getInstance().deleteFinishedDownload(downloadFinishModel);
                            LogUtils.d(DownloadHelper.TAG, "[delete cache apk file] " + filePath);
                        }
                    }
                }
            }
        });
    }

    /**
     * Chooses among reusing a cached APK, failing for no network, downloading at once on WIFI, or
     * asking the user on any other network.
     */
    private static void checkAndDownload(final Activity activity, final ApkFileInfo apkFileInfo, final ApkDownloadInfo apkDownloadInfo, final OnDownloadListener onDownloadListener) {
        // Must come first, because the getApkFilePath() call below builds the path from saveDir.
        initSaveFileDir();
        DownloadFinishModel queryFinishedDownload = ZeusDatabase.getInstance().queryFinishedDownload(apkFileInfo.getPackageName(), apkFileInfo.getDownloadUrl());
        // A database record whose file still exists counts as a complete download: the listener
        // gets synthetic start, full progress and complete callbacks with task id 0, and the
        // install starts without any network access.
        if (queryFinishedDownload != null) {
            String filePath = queryFinishedDownload.getFilePath();
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                // The int cast fits the listener's int parameters; a file over Integer.MAX_VALUE
                // bytes would not fit in them.
                int fileSize = (int) queryFinishedDownload.getFileSize();
                if (onDownloadListener != null) {
                    onDownloadListener.onStart(apkDownloadInfo, 0);
                    onDownloadListener.onProgress(apkDownloadInfo, 0, fileSize, fileSize);
                    onDownloadListener.onComplete(apkDownloadInfo, 0);
                }
                installApk(appContext, file);
                return;
            }
        }
        // Second probe for a file already at the URL-derived path with no database row, such as a
        // finished download whose record was never written.
        String apkFilePath = getApkFilePath(apkFileInfo.getDownloadUrl());
        if (!TextUtils.isEmpty(apkFilePath)) {
            File file2 = new File(apkFilePath);
            if (file2.isFile() && file2.exists()) {
                int length = (int) file2.length();
                if (onDownloadListener != null) {
                    onDownloadListener.onStart(apkDownloadInfo, 0);
                    onDownloadListener.onProgress(apkDownloadInfo, 0, length, length);
                    onDownloadListener.onComplete(apkDownloadInfo, 0);
                }
                installApk(appContext, file2);
                return;
            }
        }
        String networkType = NetworkUtils.getNetworkType(activity);
        LogUtils.d(TAG, "networkType:" + networkType);
        // 0: no network, 1: WIFI, anything else counts as mobile network
        int networkState;
        // Maps the reported type to a state: "none" gives 0, "WIFI" gives 1, and "3G" gives 3; an
        // unknown type such as "5G" gives -1 and is treated like mobile data.
        switch (networkType) {
            case "none":
                networkState = 0;
                break;
            case "WIFI":
                networkState = 1;
                break;
            case "2G":
                networkState = 2;
                break;
            case "3G":
                networkState = 3;
                break;
            case "4G":
                networkState = 4;
                break;
            default:
                networkState = -1;
                break;
        }
        // With no network there is no download and no pending record, only a toast and onFailed.
        if (networkState == 0) {
            ToastUtils.showToast("下载失败，未连接网络.");
            if (onDownloadListener != null) {
                onDownloadListener.onFailed(apkDownloadInfo, "未连接网络");
            }
            return;
        }
        if (networkState == 1) {
            startDownloadDirect(activity, apkFileInfo, apkDownloadInfo, onDownloadListener);
            return;
        }
        // States 2, 3, 4 and -1 all reach the confirmation dialog.
        showMobileNetworkDialog(activity, apkFileInfo, apkDownloadInfo, onDownloadListener);
    }

    /**
     * Sets the FileDownloader default root to the SDK download directory when that is non-empty,
     * otherwise keeps the library's default, then puts saveDir in an "apk" subfolder and creates
     * it when it is missing.
     */
    private static void initSaveFileDir() {
        String downloadDir = DownloadPathUtils.getDownloadDir(appContext);
        if (!TextUtils.isEmpty(downloadDir)) {
            FileDownloadUtils.setDefaultSaveRootPath(downloadDir);
        }
        saveDir = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "apk";
        File file = new File(saveDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        LogUtils.d(TAG, "[initSaveFileDir] " + saveDir);
    }

    /**
     * Runs the dialog task through runOnMainThread, because showing a dialog needs the UI thread.
     */
    private static void showMobileNetworkDialog(Activity activity, ApkFileInfo apkFileInfo, ApkDownloadInfo apkDownloadInfo, OnDownloadListener onDownloadListener) {
        ZeusSDK.getInstance().runOnMainThread(new MobileNetworkDialogTask(activity, apkFileInfo, apkDownloadInfo, onDownloadListener));
    }

    /**
     * Besides cancelling every notification of the app, this unregisters both receivers, so
     * postponed WIFI downloads no longer start until init() runs again.
     */
    public static void cancelAllNotifications() {
        unregisterNetworkReceiver();
        unregisterDownloaderReceiver();
        if (appContext != null) {
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        }
    }

    /**
     * Public entry point: validates the request, copies it into an ApkFileInfo, gets an icon
     * bitmap, and then hands off to checkAndDownload().
     */
    public static void download(final Activity activity, final ApkDownloadInfo apkDownloadInfo, final OnDownloadListener onDownloadListener) {
        LogUtils.d(TAG, "[download] " + apkDownloadInfo);
        // Failures are reported through runOnMainThread, so the toast and onFailed reach the UI
        // thread even when download() was called from another thread.
        if (activity == null || apkDownloadInfo == null) {
            ZeusSDK.getInstance().runOnMainThread(new Runnable() { 
                @Override
                public void run() {
                    ToastUtils.showToast("下载失败，参数错误.");
                    OnDownloadListener listener = onDownloadListener;
                    if (listener != null) {
                        listener.onFailed(apkDownloadInfo, "下载参数错误");
                    }
                }
            });
            return;
        }
        String appKey = apkDownloadInfo.getAppKey();
        String appName = apkDownloadInfo.getAppName();
        String packageName = apkDownloadInfo.getPackageName();
        String downloadUrl = apkDownloadInfo.getDownloadUrl();
        String iconUrl = apkDownloadInfo.getIconUrl();
        String apkMd5 = apkDownloadInfo.getApkMd5();
        // A package name and a URL are both required, because cache records and file paths are
        // keyed on them.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(downloadUrl)) {
            ZeusSDK.getInstance().runOnMainThread(new Runnable() { 
                @Override
                public void run() {
                    ToastUtils.showToast("下载失败，参数错误.");
                    OnDownloadListener listener = onDownloadListener;
                    if (listener != null) {
                        listener.onFailed(apkDownloadInfo, "下载参数错误");
                    }
                }
            });
            return;
        }
        final ApkFileInfo apkFileInfo = new ApkFileInfo();
        apkFileInfo.setAppKey(appKey);
        apkFileInfo.setAppName(appName);
        apkFileInfo.setPackageName(packageName);
        apkFileInfo.setDownloadUrl(downloadUrl);
        apkFileInfo.setApkMd5(apkMd5);
        // The remote icon is optional: a failed load continues with a null icon, and both
        // callbacks still go on to checkAndDownload.
        if (!TextUtils.isEmpty(iconUrl)) {
            HttpRequests.loadImage(iconUrl, new Callback<Bitmap>() { 
                @Override // com.zeus.core.impl.base.net.Callback
                public void onSuccess(Bitmap bitmap) {
                    apkFileInfo.setIconBitmap(bitmap);
                    DownloadHelper.checkAndDownload(activity, apkFileInfo, apkDownloadInfo, onDownloadListener);
                }

                @Override // com.zeus.core.impl.base.net.Callback
                public void onFailed(int code, String msg) {
                    apkFileInfo.setIconBitmap(null);
                    DownloadHelper.checkAndDownload(activity, apkFileInfo, apkDownloadInfo, onDownloadListener);
                }
            });
            return;
        }
        // With no icon URL, the host app's own icon is drawn into a bitmap; any failure here, such
        // as a drawable with no intrinsic size, leaves the icon unset and the download goes on.
        try {
            Drawable applicationIcon = activity.getPackageManager().getApplicationIcon(activity.getPackageName());
            if (applicationIcon != null) {
                // PixelFormat.OPAQUE is -1, so an opaque icon uses RGB_565 without alpha and every
                // other icon uses ARGB_8888.
                Bitmap createBitmap = Bitmap.createBitmap(applicationIcon.getIntrinsicWidth(), applicationIcon.getIntrinsicHeight(), applicationIcon.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(createBitmap);
                applicationIcon.setBounds(0, 0, applicationIcon.getIntrinsicWidth(), applicationIcon.getIntrinsicHeight());
                applicationIcon.draw(canvas);
                apkFileInfo.setIconBitmap(createBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted to the main thread like the icon callbacks, because checkAndDownload may show a
        // dialog.
        ZeusSDK.getInstance().runOnMainThread(new Runnable() { 
            @Override
            public void run() {
                DownloadHelper.checkAndDownload(activity, apkFileInfo, apkDownloadInfo, onDownloadListener);
            }
        });
    }

    /**
     * Replays the downloads that were postponed until WIFI; NetworkStateReceiver is registered by
     * init() and removed by cancelAllNotifications().
     */
    static class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            LogUtils.d(TAG, "[NetworkStateBroadcastReceiver] " + intent.getAction());
            // Acts only when the connection is both available and WIFI; a change to mobile data or
            // to no network is ignored.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()) && NetworkUtils.isNetworkAvailable(context) && "WIFI".equals(NetworkUtils.getNetworkType(context))) {
                // WIFI is back: start the downloads that were postponed
                ZeusSDK.getInstance().post(new Runnable() { 
                    @Override
                    public void run() {
                        List<PendingDownloadModel> allPendingDownloads = ZeusDatabase.getInstance().getAllPendingDownloads();
                        if (allPendingDownloads != null && allPendingDownloads.size() > 0) {
                            for (PendingDownloadModel pendingDownloadModel : allPendingDownloads) {
                                String appKey = pendingDownloadModel.getAppKey();
                                String appName = pendingDownloadModel.getAppName();
                                String packageName = pendingDownloadModel.getPackageName();
                                String downloadUrl = pendingDownloadModel.getDownloadUrl();
                                String iconUrl = pendingDownloadModel.getIconUrl();
                                String apkMd5 = pendingDownloadModel.getApkMd5();
                                // Rows without a package name or URL are skipped, but they are
                                // still removed by the clear below.
                                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(downloadUrl)) {
                                    final ApkFileInfo apkFileInfo = new ApkFileInfo();
                                    apkFileInfo.setAppKey(appKey);
                                    apkFileInfo.setAppName(appName);
                                    apkFileInfo.setPackageName(packageName);
                                    apkFileInfo.setDownloadUrl(downloadUrl);
                                    apkFileInfo.setApkMd5(apkMd5);
                                    if (!TextUtils.isEmpty(iconUrl)) {
                                        HttpRequests.loadImage(iconUrl, new Callback<Bitmap>() { 
                                            @Override // com.zeus.core.impl.base.net.Callback
                                            public void onSuccess(Bitmap bitmap) {
                                                apkFileInfo.setIconBitmap(bitmap);
                                                // Replayed downloads pass no ApkDownloadInfo or
                                                // listener and show no toast, so no UI callbacks or
                                                // analytics start event fire.
                                                DownloadHelper.downloadApk(apkFileInfo, false, null, null);
                                            }

                                            @Override // com.zeus.core.impl.base.net.Callback
                                            public void onFailed(int code, String msg) {
                                                apkFileInfo.setIconBitmap(null);
                                                DownloadHelper.downloadApk(apkFileInfo, false, null, null);
                                            }
                                        });
                                    } else {
                                        try {
                                            Drawable applicationIcon = context.getPackageManager().getApplicationIcon(context.getPackageName());
                                            if (applicationIcon != null) {
                                                Bitmap createBitmap = Bitmap.createBitmap(applicationIcon.getIntrinsicWidth(), applicationIcon.getIntrinsicHeight(), applicationIcon.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                                                Canvas canvas = new Canvas(createBitmap);
                                                applicationIcon.setBounds(0, 0, applicationIcon.getIntrinsicWidth(), applicationIcon.getIntrinsicHeight());
                                                applicationIcon.draw(canvas);
                                                apkFileInfo.setIconBitmap(createBitmap);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        ZeusSDK.getInstance().runOnMainThread(new Runnable() { 
                                            @Override
                                            public void run() {
                                                DownloadHelper.downloadApk(apkFileInfo, false, null, null);
                                            }
                                        });
                                    }
                                }
                            }
                            // The whole pending table is cleared once every download has been
                            // scheduled, so a later WIFI change does not start them again; icon
                            // loads still in flight hold their own ApkFileInfo and do not need the
                            // rows.
                            ZeusDatabase.getInstance().clearPendingDownloads();
                        }
                    }
                });
            }
        }
    }

    /**
     * Uses the same two probes as checkAndDownload: a database record whose file exists, then a
     * file at the URL-derived path.
     */
    public static boolean isDownloaded(String packageName, String downloadUrl) {
        DownloadFinishModel queryFinishedDownload = ZeusDatabase.getInstance().queryFinishedDownload(packageName, downloadUrl);
        if (queryFinishedDownload != null) {
            String filePath = queryFinishedDownload.getFilePath();
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                return true;
            }
        }
        // This probe reads saveDir through getApkFilePath(), so it only finds files once
        // initSaveFileDir() has run in this process.
        if (!TextUtils.isEmpty(downloadUrl)) {
            String apkFilePath = getApkFilePath(downloadUrl);
            if (!TextUtils.isEmpty(apkFilePath)) {
                File file2 = new File(apkFilePath);
                if (file2.isFile() && file2.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Entry used on WIFI and after the user confirms mobile data; it records the analytics start
     * event, and does nothing when either info object is null.
     */
    static void startDownloadDirect(Activity activity, ApkFileInfo apkFileInfo, ApkDownloadInfo apkDownloadInfo, OnDownloadListener onDownloadListener) {
        if (apkDownloadInfo != null && apkFileInfo != null) {
            AnalyticsManager.getInstance().onDownloadStart(apkDownloadInfo.getAppKey());
            downloadApk(apkFileInfo, true, apkDownloadInfo, onDownloadListener);
        }
    }

    /**
     * Starts the transfer to the URL-derived path; the optional toast shows the app name, and a
     * null listener or info only disables callbacks and analytics in DownloadTaskListener.
     */
    public static void downloadApk(ApkFileInfo apkFileInfo, boolean showToast, ApkDownloadInfo apkDownloadInfo, OnDownloadListener onDownloadListener) {
        if (showToast) {
            ToastUtils.showToast("正在下载：" + apkFileInfo.getAppName());
        }
        DownloadManager.startDownload(apkFileInfo.getDownloadUrl(), getApkFilePath(apkFileInfo.getDownloadUrl()), new DownloadTaskListener(apkFileInfo, apkDownloadInfo, onDownloadListener));
    }
}
