/*
 * Hands ApkInfo's getApkMd5 a random UUID, made once per object and unchanged after.
 */
package com.zeus.core.impl.apk;

import java.util.UUID;

/**
 * 会话追踪id：每次启动生成一次，32位十六进制（与MD5同形）
 */
public class TraceSessionImpl implements ApkInfo {
    /**
     * A UUID string has 36 characters; dropping its four dashes leaves 32.
     */
    private final String traceId = UUID.randomUUID().toString().replace("-", "");

    @Override
    public String getApkMd5() {
        return traceId;
    }
}
