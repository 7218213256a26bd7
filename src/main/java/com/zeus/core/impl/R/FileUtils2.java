/*
 * File and directory helpers built on java.io: they write and read whole text files, delete single
 * files or trees, and resolve the app's internal and external storage paths. writeFile creates
 * missing parent directories through ensureParentDir and getParentDir before opening the writer.
 * deleteRecursively hands plain files to deleteFile. Failures are logged and reported as false or
 * null rather than thrown.
 */
package com.zeus.core.impl.R;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.utils.IoUtils;
import com.zeus.core.impl.utils.PermissionUtils;
import com.zeus.log.api.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class FileUtils2 {

    private static final String TAG = "com.zeus.core.impl.R.FileUtils2";

    public static boolean writeFile(String filePath, String fileContent) {
        // Overwrites any existing content.
        return writeFile(filePath, fileContent, false);
    }

    public static boolean writeFile(String filePath, String fileContent, boolean append) {
        // An empty path returns false before the file system is touched.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        boolean    result = false;
        FileWriter fw     = null;
        try {
            // The parent directories must exist or FileWriter throws, so a failed mkdirs yields
            // false without the file being opened.
            if (!FileUtils2.ensureParentDir(filePath)) {
                LogUtils.w(TAG, "[Make dir failed] ");
            } else {
                // FileWriter uses the platform default charset; append true adds to the end, and
                // false truncates first.
                fw = new FileWriter(filePath, append);
                fw.write(fileContent);
                fw.flush();
                result = true;
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "[write file error] ", e);
        } finally {
            // Runs on every path, including when fw was never opened and is still null.
            IoUtils.close(fw);
        }
        return result;
    }

    public static boolean ensureParentDir(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        String parentDir = getParentDir(filePath);
        File   dirFile   = new File(parentDir);
        LogUtils.d(TAG, "[folderName] " + parentDir);
        // An existing directory counts as success; an existing plain file at that path falls
        // through to mkdirs, which then returns false.
        if (dirFile.exists() && dirFile.isDirectory()) {
            return true;
        }
        return dirFile.mkdirs();
    }

    public static String getParentDir(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return filePath;
        }
        // Cuts at the last separator, so "/data/x/a.txt" gives "/data/x"; with no separator the
        // path comes back unchanged.
        int filePos = filePath.lastIndexOf(File.separator);
        if (filePos != -1) {
            filePath = filePath.substring(0, filePos);
        }
        return filePath;
    }

    public static String readFile(String filePath) {
        // "" is the result for an empty file, while null is kept for an empty path or a path that
        // is not a regular file.
        String content = "";
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        // isFile is false for directories and for missing paths, so both return null here.
        if (!file.isFile()) {
            return null;
        }
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks and none are added back, so "a\nb" reads as "ab"; on
                // an IOException the text read so far is returned.
                content += line;
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "[read file error] ", e);
        } finally {
            IoUtils.close(reader);
        }
        return content;
    }

    public static boolean deleteFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            return deleteFile(new File(filePath));
        }
        return false;
    }

    public static boolean deleteFile(File file) {
        // Only regular files are deleted; directories and missing paths give false.
        if (file == null || !file.exists() || !file.isFile()) {
            return false;
        }
        boolean flag = true;
        try {
            flag = file.delete();
        } catch (Exception e) {
            LogUtils.w(TAG, "[file delete exception] " + e);
            flag = false;
        }
        return flag;
    }

    /**
     * Deletes a file, or a directory and everything under it, depth first.
     */
    public static boolean deleteRecursively(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            return deleteRecursively(new File(filePath));
        }
        return false;
    }

    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        boolean flag = true;
        try {
            if (file.isFile()) {
                flag = FileUtils2.deleteFile(file);
            } else {
                // listFiles returns null when the directory cannot be listed, and that case is
                // handled as having no children.
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isFile()) {
                            flag = FileUtils2.deleteFile(f);
                        } else {
                            flag = deleteRecursively(f);
                        }
                        // Stops at the first child that cannot be deleted, which leaves the rest
                        // and the directory in place and returns false.
                        if (!flag) {
                            break;
                        }
                    }
                }
                if (flag) {
                    // The directory is removed only after all its children are gone, since
                    // File.delete fails on a non-empty directory.
                    flag = file.delete();
                } else {
                    flag = false;
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "[dir delete exception] " + e);
            flag = false;
        }
        return flag;
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE only, through PermissionUtils.
     */
    public static boolean hasStoragePermission(Context context) {
        return PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static String getCacheDirPath(Context context) {
        // context must be non-null, because no check is made here.
        return context.getCacheDir().getAbsolutePath();
    }

    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getExternalFilesDirPath(Context context) {
        String externalFilesDir = null;
        try {
            // Without the storage permission the result is null and the external directory is
            // never queried.
            if (hasStoragePermission(context)) {
                externalFilesDir = queryExternalFilesDir(context);
            }
        } catch (Exception ignored) {
        }
        LogUtils.d(TAG, "[ExternalFileDir] " + externalFilesDir);
        return externalFilesDir;
    }

    private static String queryExternalFilesDir(Context context) {
        try {
            // getExternalFilesDir returns null when shared storage is unavailable, and that is
            // passed on as null.
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                return externalFilesDir.getAbsolutePath();
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public static String getExternalCacheDirPath(Context context) {
        String externalCacheDir = null;
        try {
            if (hasStoragePermission(context)) {
                externalCacheDir = queryExternalCacheDir(context);
            }
        } catch (Exception ignored) {
        }
        LogUtils.d(TAG, "[ExternalCacheDir] " + externalCacheDir);
        return externalCacheDir;
    }

    private static String queryExternalCacheDir(Context context) {
        try {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                return externalCacheDir.getAbsolutePath();
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
