/*
 * Gives each non-main process its own WebView data directory on Android 9 and later, and clears a
 * stale WebView lock file. fixWebViewDataDirectory compares the current process name with the
 * package name and sets a suffix for other processes. It then passes the same suffix to
 * clearStaleWebViewLock, which inspects the matching app_webview directory. ensureLockFile
 * recreates the lock file after a deletion.
 */
package com.zeus.core.impl.R;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zeus.core.impl.utils.AppUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * 使用[WebView.setDataDirectorySuffix]实现webview内核多进程运行
 */
public abstract class WebViewDirHelper {

    /**
     * Must run before any WebView is created in the process, since setDataDirectorySuffix is
     * rejected once WebView has loaded; that exception is caught and printed.
     */
    public static void fixWebViewDataDirectory(Context context) {
        // setDataDirectorySuffix exists only from API 28 and getDataDir only from API 24, so older
        // versions return early.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || context == null) {
            return;
        }
        try {
            String processName = AppUtils.getProcessName(context);
            String suffix = "";
            // The main process keeps suffix "" and checks the default app_webview lock; an empty
            // process name also enters here and falls back to the package name.
            if (!TextUtils.equals(context.getPackageName(), processName)) {
                if (TextUtils.isEmpty(processName)) {
                    processName = context.getPackageName();
                }
                //设置数据存储根目录
                WebView.setDataDirectorySuffix(processName);
                //如果android版本已经升级到9及以上,那么'WebView'的缓存文件也应该设置不一样的文件夹

                //默认路径:
                // data/user/0/com.xxx/app_webview/****
                //设置后缀后的路径:
                //data/user/0/com.xxx/app_webview_com.xxx:process.pay/****
                suffix = "_" + processName;
            }
            clearStaleWebViewLock(context, suffix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除不必要的webview生成的'.lock'
     */
    private static void clearStaleWebViewLock(Context context, String dataDirectorySuffix) {
        String absolutePath =
                context.getDataDir().getAbsolutePath()
                        + "/app_webview" + dataDirectorySuffix
                        + "/webview_data.lock";
        File f = new File(absolutePath);
        if (f.exists()) {
            try {
                // tryLock returns null when another process holds the lock; when it succeeds, the
                // lock is released straight away and the file is kept.
                FileLock lock = new RandomAccessFile(f, "rw").getChannel().tryLock();
                if (lock != null) {
                    lock.close();
                } else {
                    // A lock file held by another process is deleted and, only if the deletion
                    // worked, recreated empty.
                    ensureLockFile(f, f.delete());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception from tryLock, such as a lock already held within this process,
                // takes the same delete-and-recreate path.
                ensureLockFile(f, f.exists() && f.delete());
            }
        }
    }

    /**
     * 确保文件存在
     *
     * @param ensure 是否确保存在 如果文件不存在的话,创建它
     */
    private static void ensureLockFile(File file, boolean ensure) {
        try {
            // Creates the file only after a successful delete has left it missing.
            if (ensure && !file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
