/*
 * Declares one accessor that returns an APK's expected MD5 checksum as a string.
 */
package com.zeus.core.impl.apk;

public interface ApkInfo {
    public String getApkMd5();
}
