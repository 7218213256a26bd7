/*
 * Decides whether a log event category should stop being reported, by checking it against a
 * comma-separated list read from the close_aliyun_log_switch config entry. The list is loaded on
 * the first call that has a non-empty category and is then kept in a static field.
 */
package com.zeus.analytics.aliyun.core;

import android.text.TextUtils;

import com.zeus.config.api.ZeusConfig;

import java.util.Arrays;
import java.util.List;

public class AliyunAnalyticsManager {

    private static final String TAG = AliyunAnalyticsManager.class.getName();

    private static final String CLOSE_ALIYUN_LOG_SWITCH = "close_aliyun_log_switch";//通过配置文件控制哪些特殊事件停止上报

    private static List<String> sList;//log事件不需要上報類

    /**
     * 是否停止上報此事件
     */
    public static boolean isCloseLogCategory(String category) {
        if (!TextUtils.isEmpty(category)) {
            // The config is read again on every call while the list is still null or empty. Once a
            // non-empty list is stored, it is never refreshed.
            if (sList == null || sList.size() == 0) {
                String info = ZeusConfig.getInstance().getString(CLOSE_ALIYUN_LOG_SWITCH);
                if (!TextUtils.isEmpty(info)) {
                    String[] cates = info.split(",");
                    if (cates != null && cates.length > 0) {
                        sList = Arrays.asList(cates);
                    }
                }
            }
            if (sList != null && sList.size() > 0) {
                // Matching is exact and case-sensitive, and entries are not trimmed, so "a, b"
                // stores " b", which does not match "b".
                return sList.contains(category);
            }
        }
        return false;
    }


}
