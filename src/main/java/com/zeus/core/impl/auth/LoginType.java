package com.zeus.core.impl.auth;

/**
 * 登录类型
 */
public enum LoginType {
    /**
     * The names are serialized as text by LoginRequest, so renaming a constant breaks parsing of
     * stored requests.
     */
    AUTO, // 自动登录
    MANUAL, // 手动登录
    THIRD, // 第三方方式登录
    PHONE, // 手机号登录
}
