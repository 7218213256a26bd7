/*
 * Passed by ApkDownload to DownloadHelper.download as the download request.
 */
package com.zeus.download.api.entity;

import com.zeus.core.impl.apkinfo.ApkFileInfo;

/**
 * 下载请求：ApkFileInfo 的字段，外加图标地址
 */
public class ApkDownloadInfo extends ApkFileInfo {
    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }
}
