/*
 * Computes one SHA-1 over the dex files at the root of the installed APK, which it finds through
 * the application's sourceDir. Each top-level entry ending in ".dex" is streamed into a single
 * shared MessageDigest in the zip's entry order. The hash therefore covers all of them
 * concatenated rather than each file separately, and it is returned as upper-case hex. Null means
 * there was no context, no source path, or a failure opening the zip or getting the algorithm.
 */
package com.zeus.core.impl.R;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.zeus.core.impl.utils.HexUtils;
import com.zeus.log.api.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class ApkDigest {
    private static final String TAG = "com.zeus.core.impl.R.ApkDigest";

    /**
     * 获取apk中Dex的sha1值
     *
     * @return sha1值
     */
    public static synchronized String getApkDexSha1(Context context) {
        // The method is synchronized on the class, so concurrent callers run one at a time.
        if (context == null)
            return null;
        ApplicationInfo application = context.getApplicationInfo();
        if (application == null)
            return null;
        String path = application.sourceDir;
        if (TextUtils.isEmpty(path))
            return null;
        // try-with-resources closes the zip on every path, including the return of the hash from
        // inside the block.
        try (ZipFile zipFile = new ZipFile(path)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            StringBuilder sb = new StringBuilder();
            // 1.指定SHA-1算法
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // 2.、读取数据
            byte[] buffer = new byte[1024];
            int len;
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();// 获取apk包当中的每一个entry
                if (entry.isDirectory())
                    continue;

                // 判断entry是不是dex结尾的文件(classes.dex,classes2.dex,classes3.dex....等等)
                // 不能以assets/开头的.dex结尾的文件
                String name = entry.getName();
                // The "/" test keeps only root entries, so dex files under assets/ or any folder
                // are never hashed, and the startsWith check also drops root names such as
                // "assets.dex". If nothing matches, the digest of empty input is returned.
                if (name.endsWith(".dex") && !name.contains("/") && !name.startsWith("assets")) {
                    LogUtils.d(TAG, "getApkDexFileSHA1: " + name);
                    try (InputStream inputStream = zipFile.getInputStream(entry)) {
                        // buffer and len are reused across entries, and only the first len bytes
                        // of each read go into the digest.
                        while ((len = inputStream.read(buffer)) != -1) {
                            digest.update(buffer, 0, len);
                        }
                    } catch (IOException e) {
                        // A failing entry is only logged, and the loop goes on to the next entry
                        // with the bytes already read still in the hash.
                        e.printStackTrace();
                    }
                }
            }
            byte[] result = digest.digest();
            sb.append(HexUtils.byte2hex(result));
            // Locale.ROOT keeps the upper-casing independent of the device locale.
            return sb.toString().toUpperCase(Locale.ROOT);
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
