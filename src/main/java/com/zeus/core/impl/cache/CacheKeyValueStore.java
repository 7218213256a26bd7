/*
 * Exposes a string key-value store over two SQLite tables through ConfigDao: plain entries go to
 * default_config and secure entries go to encryption_config, and this class does not transform the
 * value. init must run first, because while dao is null every other method does nothing or returns
 * null. destroy closes the DAO and puts the store back in that state. Each put reads the newest
 * row for the key and then either updates that row in place or inserts a new one, so puts behave
 * as upserts.
 */
package com.zeus.core.impl.cache;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.store.KeyValueStore;
import com.zeus.core.impl.dbrecord.StorageItem;
import com.zeus.core.impl.dbrecord.StorageRecord;

/**
 * 缓存键值对存储实现类
 * 实现KeyValueStore接口，通过SQLite数据库实现数据的持久化存储
 */
public class CacheKeyValueStore implements KeyValueStore {

    /**
     * Null before init and after destroy; every accessor checks it, so calls made in those windows
     * do nothing instead of failing.
     */
    private ConfigDao dao;

    /**
     * 初始化存储
     *
     * @param context 应用上下文
     */
    @Override
    public void init(Context context) {
        // The guard makes repeated init calls harmless: a second call keeps the existing DAO and
        // its open database.
        if (dao == null) {
            dao = new ConfigDao();
            dao.init(context);
        }
    }

    /**
     * 销毁存储，关闭数据库连接并释放资源
     * 该方法是线程安全的
     */
    @Override
    public synchronized void destroy() {
        if (dao != null) {
            dao.close();
            // Clearing the field lets a later init build a fresh DAO, since init only creates one
            // when the field is null.
            dao = null;
        }
    }

    /**
     * 存储字符串（非加密）
     * 该方法是线程安全的
     *
     * @param key   存储键
     * @param value 要存储的值
     */
    @Override
    public synchronized void putString(String key, String value) {
        // A null or empty key or value is dropped without a write, so putString(k, "") keeps any
        // earlier value; removeString is the way to clear an entry.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (dao != null) {
                // The query returns the row with the latest timestamp for this name, so if
                // duplicate rows exist only that newest one is updated.
                StorageRecord storageRecord = dao.queryDefaultConfig(key);
                if (storageRecord != null) {
                    // 如果key已存在，则更新值和时间戳
                    storageRecord.setValue(value);
                    // Refreshing the timestamp keeps this row first in the DAO's
                    // timestamp-descending lookup.
                    storageRecord.setTimestamp(System.currentTimeMillis());
                    dao.updateDefaultConfig(storageRecord);
                } else {
                    // 如果key不存在，则创建新的存储记录
                    storageRecord = new StorageRecord();
                    storageRecord.setName(key);
                    storageRecord.setValue(value);
                    storageRecord.setTimestamp(System.currentTimeMillis());
                    dao.insertDefaultConfig(storageRecord);
                }
            }
        }
    }

    /**
     * 获取加密字符串
     * 该方法是线程安全的
     *
     * @param key 存储键
     * @return 返回存储的值，如果不存在则返回null
     */
    @Override
    public synchronized String getSecureString(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (dao != null) {
                // Reads from the encryption_config table; the value is returned as the StorageItem
                // holds it, with no decoding in this class.
                StorageItem storageItem = dao.queryEncryptionConfig(key);
                if (storageItem != null) {
                    return storageItem.getValue();
                }
            }
        }
        // Null covers an empty key, a missing DAO, no matching row, and a query failure that the
        // DAO catches and logs.
        return null;
    }

    /**
     * 获取字符串（非加密）
     * 该方法是线程安全的
     *
     * @param key 存储键
     * @return 返回存储的值，如果不存在则返回null
     */
    @Override
    public synchronized String getString(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (dao != null) {
                StorageRecord storageRecord = dao.queryDefaultConfig(key);
                if (storageRecord != null) {
                    return storageRecord.getValue();
                }
            }
        }
        return null;
    }

    /**
     * 移除指定键的字符串（非加密）
     * 该方法是线程安全的
     *
     * @param key 存储键
     */
    @Override
    public synchronized void removeString(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (dao != null) {
                // Deletion goes by the row id of the newest match, so each call removes at most
                // one row.
                StorageRecord storageRecord = dao.queryDefaultConfig(key);
                if (storageRecord != null) {
                    // 如果key已存在，则删除
                    dao.deleteDefaultConfig(storageRecord);
                }
            }
        }
    }

    /**
     * 存储加密字符串
     * 该方法是线程安全的
     *
     * @param key   存储键
     * @param value 要存储的值
     */
    @Override
    public synchronized void putSecureString(String key, String value) {
        // Same upsert flow as putString, but against encryption_config using StorageItem records.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (dao != null) {
                StorageItem storageItem = dao.queryEncryptionConfig(key);
                if (storageItem != null) {
                    // 如果key已存在，则更新值和时间戳
                    storageItem.setValue(value);
                    storageItem.setTimestamp(System.currentTimeMillis());
                    dao.updateEncryptionConfig(storageItem);
                } else {
                    // 如果key不存在，则创建新的存储记录
                    storageItem = new StorageItem();
                    storageItem.setName(key);
                    storageItem.setValue(value);
                    storageItem.setTimestamp(System.currentTimeMillis());
                    dao.insertEncryptionConfig(storageItem);
                }
            }
        }
    }

    /**
     * 移除指定键的加密字符串
     * 该方法是线程安全的
     *
     * @param key 存储键
     */
    @Override
    public synchronized void removeSecureString(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (dao != null) {
                StorageItem storageItem = dao.queryEncryptionConfig(key);
                if (storageItem != null) {
                    // 如果key已存在，则删除
                    dao.deleteEncryptionConfig(storageItem);
                }
            }
        }
    }
}
