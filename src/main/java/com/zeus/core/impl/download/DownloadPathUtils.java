/*
 * Picks a root folder for downloads from a chain of app storage locations and makes a
 * "zeus_download" folder under it. It also builds the file provider authority string for this app.
 */
package com.zeus.core.impl.download;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.R.FileUtils2;

import java.io.File;

public abstract class DownloadPathUtils {

    private static String fileProviderAuthority;

    /**
     * Tries the FileUtils2 paths in turn and ends with the context cache dir. An exception is
     * printed, and the last value found, possibly null, is returned.
     */
    private static String resolveDownloadRoot(Context context) {
        String downloadRoot = null;
        try {
            downloadRoot = FileUtils2.getExternalFilesDirPath(context);
            if (TextUtils.isEmpty(downloadRoot)) {
                if (TextUtils.isEmpty(downloadRoot)) {
                    downloadRoot = FileUtils2.getExternalCacheDirPath(context);
                    downloadRoot = FileUtils2.getFilesDirPath(context);
                    if (TextUtils.isEmpty(downloadRoot)) {
                        downloadRoot = FileUtils2.getCacheDirPath(context);
                    }
                }
            }
            if (TextUtils.isEmpty(downloadRoot)) {
                downloadRoot = context.getCacheDir().getAbsolutePath();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return downloadRoot;
    }

    public static String getDownloadDir(Context context) {
        String downloadDir = null;
        if (context != null) {
            String downloadRoot = resolveDownloadRoot(context);
            // A null context or a null root gives null, so callers must check the result before
            // building file paths from it.
            if (downloadRoot != null) {
                downloadDir = downloadRoot + File.separator + "zeus_download";
                File dirFile = new File(downloadDir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
            }
        }
        return downloadDir;
    }

    public static String getFileProviderAuthority(Context context) {
        if (fileProviderAuthority == null) {
            // Built once from the first context's package name, so "a.b" gives
            // "a.b.zeusdownloadfileprovider"; contexts passed later are ignored.
            fileProviderAuthority = context.getPackageName() + ".zeusdownloadfileprovider";
        }
        return fileProviderAuthority;
    }
}
