package com.zeus.core.impl.store;

import android.content.Context;

/**
 * 数据存储接口
 * 定义了数据存储的基本操作方法
 */
public interface KeyValueStore {
    /**
     * 初始化存储
     *
     * @param context 应用上下文
     */
    void init(Context context);

    /**
     * 销毁存储，释放资源
     */
    void destroy();

    /**
     * 存储加密字符串
     *
     * @param key   存储键
     * @param value 要存储的值
     */
    void putSecureString(String key, String value);

    /**
     * 获取加密字符串
     *
     * @param key 存储键
     * @return 返回存储的值，如果不存在则返回null
     */
    String getSecureString(String key);

    /**
     * 存储字符串（非加密）
     *
     * @param key   存储键
     * @param value 要存储的值
     */
    void putString(String key, String value);

    /**
     * 获取字符串（非加密）
     *
     * @param key 存储键
     * @return 返回存储的值，如果不存在则返回null
     */
    String getString(String key);

    /**
     * 移除指定键的加密字符串
     *
     * @param key 存储键
     */
    void removeSecureString(String key);

    /**
     * 移除指定键的字符串（非加密）
     *
     * @param key 存储键
     */
    void removeString(String key);
}
