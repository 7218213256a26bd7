/*
 * Wraps the FileDownloader library. init sets it up once with the application context and
 * two-minute timeouts, then prepares the download and policy helpers. startDownload builds and
 * starts one task per file, and shutdown pauses all tasks and releases the service, the monitor
 * and the notifications. init has to run first, because startDownload uses the library instance
 * set up there.
 */
package com.zeus.core.impl.download;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.apkinfo.DownloadHelper;
import com.zeus.core.impl.policy.PolicyFileManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.zeus.log.api.LogUtils;

import java.util.Map;

public abstract class DownloadManager {
    private static final String TAG = "com.zeus.core.impl.download.DownloadManager";
    private static Context appContext;

    public static void init(Context context, boolean isDebug) {
        FileDownloadLog.NEED_LOG = isDebug;

        // The cast needs getApplicationContext() to be an Application; 120 * 1000 ms gives 120
        // seconds for both connect and read.
        FileDownloader.setupOnApplicationOnCreate((Application) context.getApplicationContext())
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(120 * 1000)
                        .readTimeout(120 * 1000)))
                .commit();

        appContext = context.getApplicationContext();
        DownloadHelper.init(appContext);
        PolicyFileManager.init(appContext);
    }


    public static void startDownload(String fileUrl, String saveFilePath, FileDownloadListener listener) {
        // Passes no headers and drops the task id that the full overload returns.
        startDownload(fileUrl, null, saveFilePath, listener);
    }

    public static int startDownload(String fileUrl, Map<String, String> headMap, String saveFilePath, FileDownloadListener listener) {
        LogUtils.d(TAG, "[startDownload] url=" + fileUrl + ",saveFilePath=" + saveFilePath);
        BaseDownloadTask downloadTask = FileDownloader.getImpl().create(fileUrl);
        downloadTask.setAutoRetryTimes(3);
        // false tells the library that saveFilePath names the file itself, not a directory to save
        // into.
        downloadTask.setPath(saveFilePath, false);

        if (headMap != null) {
            for (Map.Entry entry : headMap.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                // An entry with an empty or null key or value is skipped rather than sent as a
                // blank header.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    downloadTask.addHeader(key, value);
                }
            }
        }

        downloadTask.setListener(listener);
        // Returns the library's id for the task it just started.
        return downloadTask.start();
    }

    public static void shutdown() {
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
        FileDownloadMonitor.releaseGlobalMonitor();

        DownloadHelper.cancelAllNotifications();
    }
}
